package dralarel.geld;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JTextField;

import dralarel.basics.ActionTarget;
import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

/**
 * This class implements the tool bar for the currency panel. This tool bar includes two lines
 * of links and a heading.
 * 
 */
@SuppressWarnings("serial")
class CurrencyToolbar extends JPanel
{
	/**
	 * A reference to the panel that contains this button bar.
	 */
	final CurrencyFrame frame;
	
	/**
	 * The remote target to send commands to.
	 */
	private ActionTarget context;
	
	private JTextField defaultLabel;
	
	/**
	 * Creates a new button bar for currency details.
	 * 
	 * @param owner the owner of the bar.
	 * @param target the recipient of button commands.
	 */
	CurrencyToolbar(CurrencyFrame owner, ActionTarget target)
	{
		super();
		
		frame = owner;
		context = target;
		
		setBackground(PanelFormatter.backgroundColor);
		setForeground(PanelFormatter.textColor);
		setFont(PanelFormatter.labelFont);

		// These are the column start offsets for the layout; links go into columns 1 and 2, and
		// the label spans 3.
		int[] offsets =
			{
				0, 5, 105, 205, 305, 405
			};

		ColumnLayout display = new ColumnLayout(offsets, -1);

		PanelFormatter formatter = new PanelFormatter(display, null, context, owner.windowHelper);

		display.setMargins(0, 10);
		
		formatter.addHeading(MessageBundle.get(MessageBundle.manageCurrencies), 1);
		
		// The trailing spaces widen the initial label so that longer names fit after a refresh.
		defaultLabel = formatter.addLabel(MessageBundle.get(MessageBundle.defaultCurrencyLabel, Registry.currencies.getDefaultCurrency().name)
				+ "                              ", 3);
		
		display.nextRow();
		
		formatter.addLink(MessageBundle.get(MessageBundle.newCurrency), 33, "newc", 1);
		formatter.addLink(MessageBundle.get(MessageBundle.setReferenceCurrency), 32,
				"changebc", 2);

		display.nextRow();
		
		formatter.addLink(MessageBundle.get(MessageBundle.deleteAction), 34, "delc", 1);
		formatter.addLink(MessageBundle.get(MessageBundle.editCurrency), 35, "editc", 2);

		display.applyTo((Container) this);
	}
	
	/**
	 * Refreshes the default currency label
	 */
	final void refreshLabel()
	{
		defaultLabel.setText(MessageBundle.get(MessageBundle.defaultCurrencyLabel, Registry.currencies.getDefaultCurrency().name));
	}
}
