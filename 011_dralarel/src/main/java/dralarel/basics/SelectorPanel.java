/*
 * Shows a month grid of day buttons with arrows that move one month back or forward; turn rebuilds
 * the title and grid each time. The panel keeps one shared month date that is always on the 1st
 * and is changed only by turn. Clicking a day sends that date to the target.
 */
package dralarel.basics;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A month calendar for picking a date: the arrows change the month, a day button sends the date
 * to the target with the request "select".
 */
public class SelectorPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final ActionTarget target;
	private final Callback context;
	private final DateValue month;
	private final JPanel days = new JPanel(new GridLayout(0, 7));
	private final JLabel title = new JLabel("", JLabel.CENTER);

	public SelectorPanel(DateValue date, ActionTarget target, Callback context) {
		super(new BorderLayout());
		this.target = target;
		this.context = context;
		DateValue d = date == null ? new DateValue() : date;
		// The month is kept on day 1, so the weekday read in turn is the weekday the month starts
		// on.
		month = new DateValue(d.get(Calendar.YEAR), d.get(Calendar.MONTH), 1);
		JButton back = new JButton("<");
		JButton next = new JButton(">");
		back.addActionListener(e -> turn(-1));
		next.addActionListener(e -> turn(1));
		JPanel head = new JPanel(new BorderLayout());
		head.add(back, BorderLayout.WEST);
		head.add(title, BorderLayout.CENTER);
		head.add(next, BorderLayout.EAST);
		add(head, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		// A shift of 0 builds the first grid without changing the month.
		turn(0);
	}

	private void turn(int months) {
		month.add(Calendar.MONTH, months);
		title.setText(Formats.monthName(month.get(Calendar.MONTH)) + " " + month.get(Calendar.YEAR));
		days.removeAll();
		// Blank cells before day 1. For example, a month starting on a Wednesday (4) with weeks
		// starting on Monday (2) gives (4 - 2 + 7) % 7 = 2 blanks.
		int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		for (int i = 0; i < lead; i++)
			days.add(new JLabel());
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			final DateValue date = new DateValue(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
			JButton b = new JButton(Integer.toString(day));
			b.setMargin(new java.awt.Insets(0, 0, 0, 0));
			// Each button sends its own date, with request 0 and the text "select" in place of a
			// key.
			b.addActionListener(e -> target.dispatch(0, "select", date, context));
			days.add(b);
		}
		days.revalidate();
		days.repaint();
	}
}
