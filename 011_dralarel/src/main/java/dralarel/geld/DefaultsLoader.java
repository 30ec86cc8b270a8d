/*
 * Builds a starting data set of currencies, posting types and categories, saves it, and can start
 * a currency rate import once data is loaded. confirmSave hands tryLoad a wrapper task. When
 * tryLoad returns true it calls fetchRates, which starts EcbRateImporter only when the program has
 * administrator and trackDevices set, its deviceKey is null or not dated today, and
 * Registry.currencies holds an EUR entry. The importer continues the caller's task through
 * DialogCallback, so confirmSave returns false whenever the import was started. afterLoad calls
 * Registry.initTables, fills the tables through addCurrency and addCategory, sets dataLoaded and
 * saves the file.
 */
package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.IdFormat;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.general.DataLoader;
import dralarel.general.PostingType;

public class DefaultsLoader extends DataLoader {

    DefaultsLoader(MoneyManagerProgram program, Callback callback) {
        super(program, callback);
    }

    /**
     * Save the standard data if permitted/neccessary
     * If errors occur, they are reported to the user
     * @param r Task to continue with on completion or abortion / return immediately if false is returned
     * @return True = go on, False = abort .. further tasks are executed via callback
     */
    boolean confirmSave(final Task r)
    {
        // tryLoad runs first so that its result decides both the importer path and the return
        // value. A load that asks first (PIN, password, backup) goes on later through this task,
        // which fetches the rates then.
        Task loaded = new Task() {
            @Override
            public void run(int phase) {
                // On phase 0 the rate import is tried first; if fetchRates started it,
                // DialogCallback later resumes r with phase 1, so r must not also run here. Any
                // other phase, and phase 0 when no import starts, goes straight on to r unchanged.
                if (phase != 0 || !fetchRates(r))
                    r.run(phase);
            }
        };
        // The wrapper stands in for r inside tryLoad, so it takes over r's listener.
        loaded.setListener(r.getListener());
        // The && short-circuits: fetchRates runs here only when tryLoad returns true. For example,
        // tryLoad true with no import gives true; tryLoad true with the importer started gives
        // false, so the caller stops and waits for r; tryLoad false gives false without touching
        // the rates.
        return tryLoad(loaded) && !fetchRates(r);
    }

    /**
     * Fetches the currency rates once the data is loaded, when the options ask for it.
     * @param r Task to continue with once the rates are in
     * @return True if the import runs and continues with r, false if nothing was started
     */
    private boolean fetchRates(Task r)
    {
        // Only its isoDate() is used, compared with the deviceKey's isoDate() below.
        DateValue today = new DateValue();

        // The import is considered only when both administrator and trackDevices are set on the
        // program.
        boolean installData = ((MoneyManagerProgram) database).administrator
                && ((MoneyManagerProgram) database).trackDevices;
        // A null deviceKey skips the date check, so the import still goes ahead. Otherwise equal
        // isoDate() strings, a key dated today, cancel it.
        if (installData && ((MoneyManagerProgram) database).deviceKey != null) {
            if (((MoneyManagerProgram) database).deviceKey.isoDate().equals(today.isoDate()))
                installData = false;
        }

        // A currency is missing ...
        if (installData) {
            Currency c;
            c = (Currency) Registry.currencies.find(2, "EUR");
            // Without an EUR entry the import is dropped; afterLoad always creates one, so a data
            // set built by this class passes this check.
            if (c == null) {
                installData = false;
            }
        }

        // When the importer starts, the caller stops here; the flow resumes with r through
        // DialogCallback once the import ends.
        if (installData) {
            // Run the importer; the callback continues with r
            new EcbRateImporter
                    ( new DialogCallback(this, r), this.parentFrame )
                    .execute();
        }
        // True means execute() was reached and DialogCallback now owns the continuation. Both
        // confirmSave and the wrapper task rely on this to decide whether they run r themselves.
        return installData;

    }

    @Override
    protected SortedIndexList[] getLoadRecords()
    {
        // Loading takes the array returned by Registry.initTables, while saving takes the one from
        // Registry.getTables.
        return Registry.initTables();
    }

    @Override
    protected SortedIndexList[] getSaveRecords()
    {
        return Registry.getTables();
    }

    @Override
    protected void finishLoad() {
    }

    @Override
    protected void afterLoad()
    {
        // n is reused as the running key number, first for currencies and then, restarted at 1,
        // for categories.
        int n;
        // initTables runs before any default is added, so the defaults go into the tables it sets
        // up.
        Registry.initTables();

        // n++ passes the current value and then increments, so Euro is built with 1 and the yen,
        // the eighteenth entry, with 18.
        n = 1;
        // Euro has rate 1.0 and is the EUR entry that fetchRates requires; each other currency
        // gets the fixed rate written here, stored as a float.
        addCurrency("Euro",             "€",    "EUR", 1.0f ,   n++);
        addCurrency("US Dollar",        "$",    "USD", 1.1088f, n++);
        addCurrency("UK Pound",         "£",    "GBP", 0.84445f,n++);
        addCurrency("Bulgarian lev",    "lv",   "BGN", 1.9558f, n++);
        addCurrency("Czech koruna",     "Kč",   "CZK", 25.136f, n++);
        addCurrency("Danish krone",     "dkr",  "DKK", 7.4729f, n++);
        addCurrency("Hungarian forint", "Ft",   "HUF", 335.61f, n++);
        addCurrency("Polish zloty",     "Zl",   "PLN", 4.2378f, n++);
        addCurrency("Romanian leu",     "L",    "RON", 4.7784f, n++);
        addCurrency("Swedish krona",    "kr",   "SEK", 10.5528f,n++);
        addCurrency("Croatian kuna",	"kn",	"HRK", 7.4375f, n++);
        addCurrency("Swiss franc",      "SFr",  "CHF", 1.0757f, n++);
        addCurrency("Icelandic krona",	"ikr",	"ISK", 137.80f, n++);
        addCurrency("Norwegian krone",	"kr",	"NOK", 9.9590f, n++);
        addCurrency("Russian rouble",	"₽",	"RUB", 68.6934f,n++);
        addCurrency("Turkish lira",     "₺",    "TRY", 6.5673f, n++);
        addCurrency("Canadian dollar",  "C$",   "CAD", 1.4465f, n++);
        addCurrency("Japanese yen",     "¥",    "JPY", 121.93f, n++);

        // Create default reports
        String n1[] = { "Type", "Art",  "Type" };
        // n1 and n2 hold three names each; n3 holds two values and is passed only to the second
        // type.
        String n2[] = { "Class", "Klasse","Class" };
        String n3[] = { "Private", "Business" };
        PostingType pt;
        // The first type gets no value list (null) and is only made visible; the second gets n3
        // and is also made expandable.
        pt = Transaction.option.addType(1, 0, n1, null);
        pt.visible = true;
        pt = Transaction.option.addType(2, 2, n2, n3);
        pt.expandable = true;
        pt.visible = true;

        // Create a root node for categories
        n = 1;
        // Category keys restart at 1 with the MXX- prefix, apart from the CXX- currency keys. The
        // root is built from 1, has no parent and carries the only note. It is returned so the
        // groups below can hang under it.
        Category budget = addCategory(null, MessageBundle.localize("Category", "Kategorien"), false, "This is the root category", n++);

        // Without presetCategories only the root exists; this block adds every group and child
        // under it.
        if (((MoneyManagerProgram) database).presetCategories)
        {
            // cars holds the current top-level group of each block and c1 the current second-level
            // group, so both are reassigned from block to block.
            Category cars, c1;
            /*
            Compound Items
             */
            // Cars
            cars = addCategory(budget, MessageBundle.localize("Cars", "Autos"), false, null, n++);
            addCategory(cars, MessageBundle.localize("Tax", "Steuern"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Insurance", "Versicherung"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Maintenance", "Wartung"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Fuel / Oil", "Kraftstoff / Öl"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Tolls", "Mautgebühren"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Parking charges", "Parkgebühren"), false, null , n++);

            // Bank charges:
            cars = addCategory(budget, MessageBundle.localize("Bank charges", "Bankgebühren"), false, null , n++);
            // Bank 1 and Bank 2 each get their own Account charges and Credit interest children.
            // The repeated names still get distinct keys because each call takes a new n.
            c1 = addCategory(cars, MessageBundle.localize("Bank 1", "Bank 1"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Account charges", "Kontoführungsgebühr"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Credit interest", "Kreditkosten"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Bank 2", "Bank 2"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Account charges", "Kontoführungsgebühr"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Credit interest", "Kreditkosten"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Credit cards", "Kreditkarten"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Card fixed charges", "Kartengebühr"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Credit interest", "Kreditkosten"), false, null , n++);

            // Personal
            cars = addCategory(budget, MessageBundle.localize("Personal", "Persönlich"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Gifts", "Geschenke"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Donations", "Spenden"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Clothes", "Kleider"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Cosmetics", "Korperpflege"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Miscellaneous", "Sonstiges"), false, null , n++);

            // Leasure
            cars = addCategory(budget, MessageBundle.localize("Leasure", "Freizeit"), false, null , n++);
            addCategory(cars, MessageBundle.localize("General leasure", "Allg. Freizeit"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Books & Magezines", "Bücher & Zeitschriften"), false, null , n++);
            addCategory(cars, MessageBundle.localize("DVD & Video", "DVD & Video"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Hotels", "Hotels"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Restaurants", "Restaurants"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Theatre & Cinema", "Theater & Kino"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Museums & Galeries", "Museen & Galerien"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Public transport", "Öffentl. Verkehrsmittel"), false, null , n++);

            // Health
            cars = addCategory(budget, MessageBundle.localize("Health","Gesundheit"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Doctors' charges", "Arztkosten"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Covered by insurance", "Erstattungsrelevant"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Other", "Sonstiges"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Health insurance", "Krankenversicherung"), false, null , n++);
            addCategory(c1, MessageBundle.localize("General premiums", "Beiträge allg."), false, null , n++);
            addCategory(c1, MessageBundle.localize("Disability insurance", "Pflegeversicherung"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Taxes", "Steuern"), false, null , n++);

            // House
            cars = addCategory(budget, MessageBundle.localize("House", "Wohnung"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Pets", "Haustier"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Furniture", "Einrichtung"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Garden", "Garten"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Gen. Housekeeping", "Haushaltskosten"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Maintenance", "Instandhaltung"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Mortgage interest", "Kreditzinsen"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Rent", "Miete"), false, null , n++);
            // Food & drink
            c1 = addCategory(cars, MessageBundle.localize("Food & drink", "Lebensmittel"), false, null , n++);
            // Food and Drinks go under Food & drink (c1), one level below House.
            addCategory(c1, MessageBundle.localize("Food", "Essen"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Drinks", "Getränke"), false, null , n++);
            // Utilities and Insurance are added to cars again, so they sit beside Food & drink
            // under House, not inside it.
            addCategory(cars, MessageBundle.localize("Utilities", "Heizung / Strom / Wasser"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Insurance", "Versicherungen"), false, null , n++);

            // Communications
            cars = addCategory(budget, MessageBundle.localize("IT & Telecomms", "IT / Kommunikation"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Hardware", "Hardware"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Purchase", "Kauf"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Maintenance", "Wartung"), false, null , n++);
            c1 = addCategory(cars, MessageBundle.localize("Internet & Telephone", "Internet & Telefon"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Subscriptions", "Abonements"), false, null , n++);
            addCategory(c1, MessageBundle.localize("Hardware purchase", "Hardwarekauf"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Software", "Software"), false, null , n++);
            addCategory(cars, MessageBundle.localize("Consumables", "Verbrauchsmaterial"), false, null , n++);

            /*
            Revenues
             */
            // Salary
            cars = addCategory(budget, MessageBundle.localize("Salary", "Gehalt"), true, null , n++);
            // Revenue entries pass true as the flag. Income tax, a child of Salary, is the only
            // entry in this block passed false.
            addCategory(cars, MessageBundle.localize("Normal salary", "Normalgehalt"), true, null , n++);
            addCategory(cars, MessageBundle.localize("Bonus payments", "Bonuszahlungen"), true, null , n++);
            addCategory(cars, MessageBundle.localize("Tax-free payments", "Steuerbegünstigte Zahlungen"), true, null , n++);
            addCategory(cars, MessageBundle.localize("Income tax", "Einkommensteuer"), false, null , n++);
            // Other income hangs directly under the root, beside Salary rather than inside it.
            addCategory(budget, MessageBundle.localize("Other income", "Weiteres Einkommen"), true, null , n++);
        }

        // Marks the load as done, then saves the new data so that the next start loads it.
        dataLoaded = true;
        // The save only runs after every default is in place, so the written file holds the full
        // currency list and category tree.
        saveDataFile(database.note);
    }

    /**
     * Builds one currency from the arguments and adds it to Registry.currencies. decimals is
     * always 2 and note is null. The start and last dates both come from DateValue(2000, 0, 1).
     */
    private void addCurrency(String name, String symbol, String isoCode, float rate, int n)
    {
        Currency c;
        c = new Currency(null);
        // Keys are distinct only if each call gets a distinct n; afterLoad ensures this by
        // incrementing n on each call.
        c.key = IdFormat.build("CXX-", n);
        c.name = name;
        c.symbol = symbol;
        c.identifier = isoCode;
        c.decimals = 2;
        c.rate = rate;
        c.note  = null;
        c.startDate = new DateValue(2000, 0, 1);
        c.lastDate = new DateValue(2000, 0, 1);
        // persistent and seen are set the same way here and in addCategory, so every default entry
        // starts with the same status.
        c.persistent = MoneyManagerProgram.defaultStatus;
        c.seen = true;

        Registry.currencies.add(c);
    }

    /**
     * Creates one category, storing the note in marker and the flag in flagged, and hands it with
     * its parent to combine. A null parent is passed only for the root. The category is returned
     * so callers can pass it as the parent of later entries.
     */
    private Category addCategory(Category parent, String name1, boolean flag1, String note, int n)
    {
        Category c;
        c = new Category(null);
        c.key = IdFormat.build("MXX-", n);
        c.startDate = new DateValue(2000,0,1);
        c.lastDate = new DateValue(2000,0,1);
        c.persistent = MoneyManagerProgram.defaultStatus;
        c.seen = true;
        c.flagged = flag1;
        c.marker = note;
        c.categoryName = name1;
        Registry.categories.combine(c, parent);

        return  c;
    }


}
