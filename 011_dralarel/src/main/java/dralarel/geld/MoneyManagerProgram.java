/*
 * Configures the bookkeeping workspace. It supplies fixed titles, names and counts to the
 * inherited workspace, reads and writes its own settings section with the account list, and runs a
 * two-page first-start setup. readSection parses one header record split on the section sign, then
 * one record per account, and for header counts below 5 a trailing line of feature flags and
 * help-hint indices. writeSection emits the same header with count 5 followed by the accounts, so
 * its output reads back along the count-5 path. showSetupStep and SetupDialogListener call each
 * other to step from page 0 to page 1 and then finish through the task callback.
 */
package dralarel.geld;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.AppMode;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.FileException;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.basics.TextFile;
import dralarel.general.HelpHints;
import dralarel.general.ProjectWorkspace;

/**
 * Bookkeeping debit ledger module
 */
public class MoneyManagerProgram extends ProjectWorkspace
{    
	/**
	 * Free-text description stored in the settings header between the device key and the auto-save
	 * flag.
	 */
	String      description = null;

	/**
	 * Header flag stored directly after the count in both readSection and writeSection.
	 */
	boolean     synchronised = false;
	int         revision = 0;
	/**
	 * Marks this installation as the one for administrative tasks; set on setup page 1, whose
	 * default comes from the application mode, and saved in the settings header.
	 */
	boolean     administrator = false;
	
	/**
	 * Set only from the checkbox on setup page 0; neither readSection nor writeSection stores it.
	 */
	boolean     presetCategories = false;

	/**
	 * Device tracking flag and its date key; readSection fills them only when the header count is
	 * above 3, otherwise they keep false and null.
	 */
	boolean     trackDevices = false;
	DateValue   deviceKey = null;

	String      backupPath = null;
	String      exportPath = null;
	
	String      dataFolder;

	boolean     archiveEnabled = false;
	
	String      fileRoot = null;
	String      fileName2 = null;
	
	boolean     readOnly = false;
	static final boolean defaultStatus = true;
	/**
	 * Saved in the header right after the description.
	 */
	boolean		autoSave = true;

	/**
	 * Account definitions, each stored on its own line after the settings header, which carries
	 * their count.
	 */
	Vector<ReportDefinition>    accounts = new Vector<ReportDefinition>(5);

	// Options of the options dialog, the QIF import and the ledger display
	boolean     efficientDisplay = false;
	boolean     logSync = false;
	String      charset = "ISO-8859-1";
	String      dateFormat = "dd/MM/yyyy";
	String      quoteChar = "\"";
	boolean     commaDecimal = false;
	String      defaultPayee = null;
	String      defaultCategory = null;
	boolean     ignoreInconsistent = false;
	int         maxEntries = 0;
	boolean     detailRows = true;

    @Override
    public String getProductName()
    {
        return "3.1.0";
    }

	/**
	 * Passes the mobile flag and a null second argument to the workspace, then reads the inherited
	 * note field (after the superclass constructor has run) as the data folder and turns on
	 * password protection.
	 */
	public MoneyManagerProgram(boolean mobile)
	{
		super(mobile, null);
		// The archives of TransactionArchiver are kept in the data folder.
		dataFolder = note;
		
		passwordProtected = true;
	}

	@Override
	public String getTitle()
	{
		return "IK-Geld Money Manager (PC)";
	}

	@Override
	public String getVersionText()
	{
		return "IK-Geld Money Manager";
	}

	@Override
	public String getTemplateName()
	{
		return "YOUR_APP_KEY";
	}
	
	@Override
	public String getDataPath()
	{
		return "YOUR_APP_SECRET";
	}
	
    @Override
    public String getExtraHelp()
    {
		return "YOUR_LICENSE_PUBLIC_KEY";
    }
	
    @Override
    public int getEditionCount()
    {
		return 2;
    }

	@Override
	public String getBaseName()
	{
		return "IKGeld";
	}

	@Override
	protected HelpHints getFilterSet()
	{
		return Registry.helpTexts;
	}
	
	/**
	 * Parses the settings header written by writeSection: a count, then fields guarded by that
	 * count so shorter, older headers still load. Example: count 5 reads synchronised,
	 * administrator, trackDevices, deviceKey, description, autoSave and the account count; count 1
	 * reads only synchronised before the description. It then reads exactly that many account
	 * lines, each into a new ReportDefinition.
	 */
	@Override
	protected void readSection (TextFile f, int version)
		throws FileException, CsvException
	{		
		String      record;
		int         k, acctCount;
		int         count;
		
		NumberFormat   numberFormat = Formats.numberFormat();
		DateFormat     dateFormat = Formats.dateFormat();
		
		record = f.readLine();
		
		CsvTokenizer   st = new CsvTokenizer(record, 1, "\u00a7", numberFormat, dateFormat);
		
		count = st.readInt();
		synchronised = st.readBoolean();

		// Counts 2 and 3 add only the administrator flag; device tracking data needs a count above
		// 3.
		if (count > 1)
		{
		administrator = st.readBoolean();
		
			if (count > 3)
			{
			trackDevices = st.readBoolean();
			deviceKey = st.readDate(true);
			}
		}
		
		description = st.readField(true);
		autoSave = st.readBoolean();
		
		// Number of account lines that follow; zero or a negative value reads none.
		acctCount = st.readInt(true);
		
		while (acctCount > 0)
		{
			record = f.readLine();

			ReportDefinition      newAccount = new ReportDefinition(true);

			newAccount.deserialize(new CsvTokenizer(record, 1, "\u00a7", numberFormat, dateFormat));			
			accounts.add(newAccount);
			
			acctCount = acctCount - 1;
		}
		
		// Only versions below 5 hold the feature flag line; writeSection writes 5, so saved files skip
		// it.
		if (count < 5)
		{
			record = f.readLine();

			CsvTokenizer   st2 = new CsvTokenizer(record, 1, "\u00a7", numberFormat, dateFormat);
			// Counts 1 and 2 always hold four flags and no flag count; higher counts give the
			// count first. fields caps how many are stored in featureFlags, so surplus flags in
			// the line are read and dropped.
			int            fields = count < 3 ? 4 : featureFlags.length;

			k = count < 3 ? 4 : st2.readInt();
			// count is reused as the loop index; the header count is not needed past this point.
			count = 0;
			
			while (count < k)
			{
				boolean   x = st2.readBoolean();
				
				if (count < fields)
					featureFlags[count] = x;
					
				count++;
			}

			// The index list ends at the first negative value; each index read before it is marked
			// as not shown in the shared help texts.
			k = st2.readInt();
			while (k >= 0)
			{
				Registry.helpTexts.setShown(k, false);

				k = st2.readInt();
			}
		}
	}

	/**
	 * Writes the header with a fixed count of 5, so readSection takes its fullest field path and
	 * skips the feature-flag line, then one serialized line per account in list order. The field
	 * order must match readSection: count, synchronised, administrator, trackDevices, deviceKey,
	 * description, autoSave, account count.
	 */
	@Override
	protected void writeSection (TextFile f)
	{
		// readSection splits records on this same section sign.
		String separator = " \u00a7 ";

		f.write(5 + separator + CsvTokenizer.writeBoolean(separator, synchronised)
			+ CsvTokenizer.writeBoolean(separator, administrator) + CsvTokenizer.writeBoolean(separator, trackDevices) + CsvTokenizer.writeDate(separator, deviceKey) + CsvTokenizer.writeString(separator, description)
			+ CsvTokenizer.writeBoolean(separator, autoSave) + accounts.size() + separator + "\n");

		ListIterator<ReportDefinition>   i;

		if (accounts.size() > 0)
		{
			i = accounts.listIterator();

			while (i.hasNext())
			{
				ReportDefinition      acct = (ReportDefinition)i.next();

				f.write(acct.serialize(separator) + "\n");
			}
		}
	}

	/**
	 * Starts first-run setup at page 0; cb later receives 0 after the last page, or -1 when a page
	 * returns -1.
	 */
	@Override
	protected void showIntro (Task cb)
	{
		showSetupStep(cb, 0);
	}
	
	/**
	 * Shows one setup page in a dialog: page 0 asks whether to preset categories, page 1 whether
	 * this device administers. Page 2 shows no dialog and ends setup by running cb with 0.
	 * SetupDialogListener stores the checkbox and calls back here with the next page, so pages
	 * advance only through dialog results. Any other page number is logged and ignored.
	 */
	void showSetupStep (Task cb, int page)
	{
		String   explanation, explanation2;
		String[]    content = new String[2];
		Dialog   window;

		switch (page)
		{
		case 0:
			explanation = "Set this option to preset the category list. If you intend to obtain data by synchronisation with an existing installation on another device, do not set this option. Otherwise, if the option is not set, only the root category will be generated, and you can set other categories as you require. If you preset recommended categories, they can be edited later to adapt them to your requirements.";
			explanation2 = "Setzen Sie diese Option, um die Kategorieliste vorzubesetzen. Wenn Sie beabsichtigen, Daten durch Synchronisieren mit einer bestehenden Installation zu initialisieren, setzen Sie diese Option nicht. Im anderen Falle, ist die Option nicht gesetzt, wird nur die Rootkategorie der Liste generiert. Weitere Kategorien m\u00fcssen dann von Ihnen definiert werden. Wenn Sie die Kategorien vorbewsetzen lassen, k\u00f6nnen Sie diese sp\u00e4ter editieren.";
			content = new String[] { null, MessageBundle.localize("Initialise category list", "Kategorieliste vorbesetzen") };
			break;

		case 1:
			explanation = "If you intend to use synchronised installations of IK-Geld on multiple devices, only ONE of these devices should be used to perform certain administrative tasks, including insertion of prescheduled transactions in the ledger. We recommend your desktop / PC device for this purpose. If this is the first or only device on which you are installing IK-Geld, set the option \"Use for administration\" now. Otherwise clear this option. You can change the device selected at any time in the program options.";
			explanation2 = "Wenn Sie es vorhaben, IK-Geld auf mehreren Ger\u00e4ten zu verwenden, kann nur EINER dieser Ger\u00e4te verwendet werden, um gewisse Verwaltungsvorg\u00e4nge, einschlie\u00dflich das automatische Eintragen von regalm\u00e4\u00dfige Zahlungen, durchzuf\u00fchren. Wir empfehlen, Sie verwenden Ihr PC- / Schreibtisch-Ger\u00e4t darf\u00fcr. Ist diese Ihre erste bzw. einzige Installation von IK-Geld, setzen Sie die Option \"Administrator\" jetzt. Sie k\u00f6nnen das ausgew\u00e4hlte Ger\u00e4t jederzeit \u00fcber die Optionen \u00e4ndern.";
			content = new String[] { null, MessageBundle.localize("Use this device for administration", "Dieses Ger\u00e4t ist Administrator") };
			// Default for the administrator checkbox: true only in application modes 2 and 4,
			// overwriting any earlier value before the dialog shows it.
			administrator = AppMode.getMode() == 2 || AppMode.getMode() == 4;
			break;

		case 2:
			cb.run(0);
			
			return;
			
		default:
			log.log("Illegal state on setupo dialogue");
			return;
		}

		window = new Dialog(content, MessageBundle.get(new String[][] { MessageBundle.setupButtons, MessageBundle.setupButtonsGerman }),
			null, MessageBundle.get(MessageBundle.setupImportQif), null, new SetupDialogListener(this, page, cb), cb.getListener());

		window.setText(0, MessageBundle.get(new String[] { explanation, explanation2 }), 1);
		// Only page 1 pre-checks its box; the category preset box always starts cleared.
		window.setChecked(1, page == 1 && administrator);
		window.show();
	}

	/**
	 * Data file path: the folder held in the inherited note field, the platform separator, then a
	 * fixed name ending in _data.
	 */
	@Override
	public String getName()
	{
		return note + File.separator + "IKGeld" + "_data";
	}

	@Override
	public String getCaption()
	{
		return "IKGeld_Archive";
	}
}
