package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

/**
 * A stored report: a balance statement of the accounts (SummaryReport) or a collated report of the
 * filtered ledger entries (CollatedReport). The filter is kept in the settings under "rd-" and the
 * id; the definition itself is a line of the settings file.
 */
public class ReportDefinition implements DialogListener
{
	int id = 0;
	boolean isStatement;
	String name;
	/** Accumulation: 0 by payee, 1 by category, 2 none */
	int groupMode = 0;
	/** Subdivision: 0 months, 1 weeks, 2 none */
	int sortOrder = 0;
	/** Category level that the category totals are rolled up to */
	int level = 0;
	/** Period end and comparison date: 0 no limit, 1 today, 2 the date given */
	int endDateMode = 1;
	DateValue endDate = null;
	int comparisonMode = 0;
	DateValue comparisonDate = null;
	FilterDialog filter = null;

	private DialogListener next;

	ReportDefinition(boolean isStatement) {
		this.isStatement = isStatement;
		name = MessageBundle.get(isStatement ? MessageBundle.assetsReport : MessageBundle.transactionReport);
	}

	/**
	 * Loads the filter of the report before it is built.
	 */
	void prepare(Callback context) {
		filter = new FilterDialog(context, "rd-" + id);
	}

	/**
	 * Shows the definition form. Button 0 takes the input into this definition, button 1 leaves it
	 * for a copy; next then gets the result with the dialog.
	 */
	void edit(DialogListener next, Callback parent) {
		this.next = next;
		String[] labels = MessageBundle.get(isStatement ? MessageBundle.reportStatementLabels : MessageBundle.reportColumns);
		String[] buttons = MessageBundle.get(MessageBundle.renameReportOptions);
		Dialog dialog = new Dialog(labels, new String[] { buttons[0], buttons[1], MessageBundle.get(MessageBundle.BUTTON_CANCEL) },
			null, MessageBundle.get(MessageBundle.reportManager), null, this, parent);
		dialog.setValue(0, name);
		if (isStatement) {
			dialog.setChoices(1, MessageBundle.get(MessageBundle.reportDateModes), endDateMode, null);
			dialog.setValue(2, (endDate == null ? new DateValue() : endDate).format());
			dialog.setChoices(3, MessageBundle.get(MessageBundle.reportDateModes), comparisonMode, null);
			dialog.setValue(4, (comparisonDate == null ? new DateValue() : comparisonDate).format());
		} else {
			dialog.setChoices(1, MessageBundle.get(MessageBundle.reportDivisionOptions), sortOrder, null);
			dialog.setChoices(2, MessageBundle.get(MessageBundle.reportAccumulationOptions), groupMode, null);
			dialog.setValue(3, Integer.toString(level));
		}
		dialog.show();
	}

	@Override
	public void onResult(int result, Dialog dialog) {
		if (result == 0)
			applyInput(dialog);
		next.onResult(result == 2 ? -1 : result, dialog);
	}

	/**
	 * Takes the fields of the definition form.
	 */
	void applyInput(Dialog dialog) {
		if (dialog.getText(0) != null)
			name = dialog.getText(0);
		if (isStatement) {
			endDateMode = dialog.getInt(1);
			endDate = dialog.getDate(2);
			comparisonMode = dialog.getInt(3);
			comparisonDate = dialog.getDate(4);
		} else {
			sortOrder = dialog.getInt(1);
			groupMode = dialog.getInt(2);
			level = dialog.getInt(3);
		}
	}

	/**
	 * Drops the stored filter of the report.
	 */
	void remove() {
		Registry.program.removeFilter("rd-" + id);
	}

	String serialize(String separator) {
		return id + separator + CsvTokenizer.writeBoolean(separator, isStatement) + CsvTokenizer.writeString(separator, name)
			+ groupMode + separator + sortOrder + separator + level + separator
			+ endDateMode + separator + CsvTokenizer.writeDate(separator, endDate) + comparisonMode + separator
			+ CsvTokenizer.writeDate(separator, comparisonDate);
	}

	void deserialize(CsvTokenizer tokenizer) throws CsvException {
		id = tokenizer.readInt();
		isStatement = tokenizer.readBoolean();
		name = tokenizer.readString();
		groupMode = tokenizer.readInt();
		sortOrder = tokenizer.readInt();
		level = tokenizer.readInt();
		endDateMode = tokenizer.readInt();
		endDate = tokenizer.readDate(true);
		comparisonMode = tokenizer.readInt();
		comparisonDate = tokenizer.readDate(true);
	}
}
