package dralarel.basics;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A month calendar for picking a date: the arrows change the month, a day sends the date picked
 * to the target (request 0, argument "select").
 */
public class SelectorPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final DateValue month;
	private final ActionTarget target;
	private final Callback context;
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JPanel days = new JPanel(new GridLayout(0, 7));

	public SelectorPanel(DateValue date, ActionTarget target, Callback context) {
		super(new BorderLayout());
		this.month = new DateValue(date);
		this.target = target;
		this.context = context;
		JButton back = new JButton("<");
		JButton forward = new JButton(">");
		back.addActionListener(e -> show(-1));
		forward.addActionListener(e -> show(1));
		JPanel top = new JPanel(new BorderLayout());
		top.add(back, BorderLayout.WEST);
		top.add(title, BorderLayout.CENTER);
		top.add(forward, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		show(0);
	}

	/** Shows the month the given number of months away from the one shown. */
	private void show(int step) {
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, step);
		title.setText(Formats.monthName(month.get(Calendar.MONTH)) + " " + month.get(Calendar.YEAR));
		days.removeAll();
		String[] names = new DateFormatSymbols(Messages.getLanguage() == 1 ? java.util.Locale.GERMANY : java.util.Locale.UK).getShortWeekdays();
		for (int i = 0; i < 7; i++)
			days.add(new JLabel(names[(i + 1) % 7 + 1], SwingConstants.CENTER));
		for (int i = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--)
			days.add(new JLabel());
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			final DateValue picked = new DateValue(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
			JButton button = new JButton(Integer.toString(day));
			button.addActionListener(e -> target.dispatch(0, "select", picked, context));
			days.add(button);
		}
		revalidate();
		repaint();
	}
}
