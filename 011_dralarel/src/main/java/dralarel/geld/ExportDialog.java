/*
 * Runs a step-by-step export of the ledger to a QIF or CSV text file. The state field drives
 * runStep: page one picks type, encoding and date format, the file chooser picks the target, page
 * two picks format options, and step 3 writes and closes the file. onResult and onFileChosen store
 * each answer, advance state and call runStep again. Transactions come from the whole register
 * when no FilterDialog was given, otherwise from that filter. The caller's Task gets run(-1) on
 * cancel or write error, and at the end of step 3 the file path and run(0).
 */
package dralarel.geld;


import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ListIterator;

import dralarel.basics.Formats;
import dralarel.basics.Callback;
import dralarel.basics.ChooserCallback;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.FileException;
import dralarel.basics.MessageDialog;
import dralarel.basics.SearchCursor;
import dralarel.basics.Task;
import dralarel.basics.TextFile;
import dralarel.basics.TreeIterator;
import dralarel.general.Posting;
import dralarel.general.PostingType;

public class ExportDialog extends Task implements DialogListener, ChooserCallback {

    private Callback parent;
    private Task callback;
    private Diagnostics log = new Diagnostics("Exporter");;
    private FilterDialog selection;
    /**
     * These arrays run parallel to the choice lists built in runStep: the index the user picks is
     * used directly here, so their order must match those lists.
     */
    private final String[] fieldSeparators = {",",";"};
    /**
     * Index 0 is null, meaning no quoting; quoteField then writes fields bare.
     */
    private final String[] quoteChars = {null,"\"","'"};
    private final String[] dateFormats = {"dd/MM/yyyy","dd.MM.yyyy","MM/dd/yyyy"};
    /**
     * Example: picking "ISO-8859-2 (Central Europe)", index 3 of the encodings list, gives charset
     * "ISO-8859-2".
     */
    private final String[] charsets = {"Windows-1252","UTF-8","ISO-8859-1","ISO-8859-2","ISO-8859-3","ISO-8859-4","ISO-8859-15"};
    /**
     * True when the first page's output type is index 0 ("qif"); it selects the file filter,
     * default extension, option page and writer.
     */
    boolean qif=false;
    private String charset;
    private String datePattern;
    private TextFile output = null;

    private boolean commaDecimal = true;
    private String separator;
    private String quote;
    private boolean outputSplits = false;
    private boolean restrictLevels = false;
    private boolean outputLists = true;

    /**
     * Step of the export: 0 first options page, 1 file chooser, 2 open file and show format page,
     * 3 write. Any other value aborts through the log.
     */
    int state=0;

    ExportDialog(FilterDialog selection, Task callback, Callback parent) {
        this.parent=parent;
        this.callback=callback;
        this.selection=selection;
    }

    void start() {
        runStep();
    }

    void runStep() {
        String[] encodings = new String[] {"Windows-1252 (Western Europe)","UTF-8 (Unicode)","ISO-8859-1 (Western Europe)","ISO-8859-2 (Central Europe)","ISO-8859-3 (Southern Europe)","ISO-8859-4 (Turkish)","ISO-8859-15 W. Europe extended"};
        String[] outputTypes = new String[] {"qif","csv"};
        String[] dateFormatTexts = new String[] {"Day, month, year : dd/mm/yyyy","Day, month , year : dd.mm.yyyy","Month, day, year : mm/dd/yyyy"};
        String[] csvDecimals = new String[] {MessageBundle.localize("Point (.)","Punkt (.)"),MessageBundle.localize("Comma (,)","Komma (,)")};
        String[] csvSeparators = new String[] {"Comma (,)","Semicolon (;)"};
        String[] quoteChars = new String[] {MessageBundle.localize("None","Keiner"),"Double quote (\")","Single quote (')"};
        String[] generalText = new String[] {MessageBundle.localize("Output type","Ausgabetyp"),MessageBundle.localize("Character encoding","Zeichensatz"),MessageBundle.localize("Date format","Datumsformat")};
        String[] csvText = new String[] {MessageBundle.localize("Decimal separator","Dezimaltrennzeichen"), MessageBundle.localize("Field separator","Feldtrennzeichen"), MessageBundle.localize("Quote character","Anführungszeichen"), MessageBundle.localize("Output splits and categories","Kategorien und einzelne Splits schreiben"), MessageBundle.localize("Restrict categories to 2 levels","Kategorien auf 2 Ebenen begrenzen")};
        String[] qifText = new String[] {MessageBundle.localize("Decimal separator","Dezimaltrennzeichen"), MessageBundle.localize("Restrict categories to 2 levels","Kategorien auf 2 Ebenen begrenzen"), MessageBundle.localize("Output account, category and class lists","Konten- Karegorien- und Klassenlisten schreiben")};
        int[] columnR=new int[] {600,5,30};
        switch (state) {
        case 0:
            Dialog dialog = new Dialog(generalText, MessageBundle.getList(MessageBundle.BUTTON_OK,MessageBundle.BUTTON_CANCEL), columnR, MessageBundle.get(MessageBundle.exportLedger), null, this, parent);
            dialog.setChoices(0, outputTypes, 1, null);
            dialog.setChoices(1, encodings, 1, null);
            dialog.setChoices(2, dateFormatTexts, 1, null);
            dialog.show();
            break;
        case 1:
            FileChooserDialog fileChooser = new FileChooserDialog (MessageBundle.get(MessageBundle.exportLedger), Registry.program.getDirectory(parent), false, 1, this, parent);
            fileChooser.setFilter(MessageBundle.get(MessageBundle.FILE_TYPE_FILTER,qif ? ".qif" : ".csv"), qif ? "qif" : "csv");
            fileChooser.show();
            break;
        case 2:
            // When the file cannot be opened, state goes back to 1 so that the next runStep shows
            // the file chooser again instead of the format page.
            if (!output.openWrite()) {
                state = 1;
                String message = MessageBundle.localize("Cannot open file\n","Die Datei kann nicht geschrieben werden\n") + output.getError();
                new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.exportLedger), message, this, parent);
                break;
            }
            if (qif) {
                dialog = new Dialog(qifText, MessageBundle.getList(MessageBundle.BUTTON_OK,MessageBundle.BUTTON_CANCEL), columnR, MessageBundle.get(MessageBundle.exportLedger), null, this, parent);
                // These defaults go into the QIF page: point decimal and two-level categories are
                // preselected, and they are overwritten in onResult.
                commaDecimal=false;
                restrictLevels=true;
                dialog.setChoices(0, csvDecimals, 0, null);
                dialog.setChecked(1, restrictLevels);
                dialog.setChecked(2, outputLists);
                dialog.show();
            }
            else { // output type is CSV
                dialog = new Dialog(csvText, MessageBundle.getList(MessageBundle.BUTTON_OK,MessageBundle.BUTTON_CANCEL), columnR, MessageBundle.get(MessageBundle.exportLedger), null, this, parent);
                // For CSV the decimal choice starts on comma (index 1), separator on semicolon and
                // quote on double quote.
                dialog.setChoices(0, csvDecimals, 1, null);
                dialog.setChoices(1, csvSeparators, 1, null);
                dialog.setChoices(2, quoteChars, 1, null);
                dialog.setChecked(3, outputSplits);
                dialog.setChecked(4, restrictLevels);
                dialog.show();
            }
            break;
        case 3:
            // Writes the whole file in one pass; on any exception the file is closed quietly, the
            // error is shown and the caller gets run(-1).
            try {
                if (qif)
                    writeAccountsAndCategories();
                else
                    writeTransactions();
                output.close();
            }
            catch (Exception ex) {
                output.closeQuietly(null);
                new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.WRITE_ERROR_TITLE), MessageBundle.get(MessageBundle.WRITE_ERROR_TEXT, ex instanceof FileException ? ((FileException) ex).getFullMessage() : ex.toString()), null,  parent);
                callback.run(-1);
            }
            // Hands the written file's path to the caller before reporting completion with 0.
            callback.setUserData(output.getPath());
            callback.run(0); return;
        default:
            log.abort("Invalid dialogue state");
        }
    }


    @Override
    public void onResult(int button, Dialog dialog) {
        // Button -1 is treated as cancel: an opened output file is closed and the caller gets
        // run(-1), leaving state unchanged.
        if (button==-1) {
            if (output != null)
                output.closeQuietly(null);
            callback.run(-1);
            return;
        }
        switch (state) {
        case 0: // first dialog page
            qif = false;
            // Index 0 of outputTypes is "qif"; any other choice means CSV.
            if (dialog.getInt(0)==0)
                qif=true;
            int charsetIndex= dialog.getInt(1);
            charset=charsets[charsetIndex];
            int dateIndex = dialog.getInt(2);
            datePattern=dateFormats[dateIndex];
            state=1;
            runStep();
            break;
        case 2: // last dialog page
            if (qif) {
                // Index 1 of the decimal list is comma, so picking "Point (.)" at index 0 sets
                // commaDecimal false.
                commaDecimal = dialog.getInt(0)==1;
                restrictLevels = dialog.isChecked(1);
                outputLists = dialog.isChecked(2);
            }
            else {
                commaDecimal = dialog.getInt(0)==1;
                separator = fieldSeparators[dialog.getInt(1)];
                // Index 0 maps to null, so choosing "None" turns quoting off in quoteField.
                quote = quoteChars[dialog.getInt(2)];
                outputSplits = dialog.isChecked(3);
                restrictLevels = dialog.isChecked(4);
            }
            // Only states 0 and 2 are dialog pages; state 1 answers arrive through onFileChosen.
            state=3;
            runStep();
            break;
        }
    }


    @Override
    public void onFileChosen(int button, FileChooserDialog fileChooser) {
        if (button==-1) {
            callback.run(-1);
            return;
        }
        // The chosen file is wrapped with the default extension for the selected type and the
        // charset picked on the first page, so that setting must already be stored.
        File f = fileChooser.getSelected();
        output = new TextFile(f, qif ? ".qif" : ".csv");
        output.setEncoding(charset);
        state = 2;
        runStep();
    }


    /**
     * Re-runs the step for the current state; with state reset to 1 after a failed open this shows
     * the file chooser again.
     */
    @Override
    public void run(int b) {
        runStep();
    }

    void writeTransactions() {
        // The locale's default date format is cast to SimpleDateFormat so that writeTransaction
        // can swap in the chosen pattern.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
        // Without a FilterDialog every transaction is scanned through index 1 of the register;
        // with one, only the transactions its filter yields are written.
        if (selection==null) {
            SearchCursor cursor = new SearchCursor();
            Transaction t=(Transaction)Registry.transactions.startScan(1, cursor);
            while (t != null) {
                writeTransaction(t, dateFormat);
                t=(Transaction)Registry.transactions.next(cursor);
            }
        }
        else {
            CurrencyIterator i=selection.describeFilters();
            while (i.hasCurrent()) {
                Transaction t=i.next();
                writeTransaction(t, dateFormat);
            }
        }
    }

    /**
     * Writes CSV rows for one transaction: date, value date, payee, account, cleared flag,
     * currency, then either one row per split with its index and target, or one row with the
     * total. Every row ends with a separator before the newline.
     */
    void writeTransaction(Transaction t, SimpleDateFormat dateFormat) {
        dateFormat.setCalendar(t.date);
        dateFormat.applyPattern(datePattern);
        String date = dateFormat.format(t.date.getTime());
        // A missing value date stays null, and quoteField writes it as an empty field without
        // quotes.
        String valueDate = t.valueDate==null ? null : dateFormat.format(t.valueDate.getTime());
        Payee p = (Payee) Registry.payees.find(0, t.reference);
        String pt = (p==null ? " " : p.toString());
        String account = t.account.toString();
        String currency = t.account.currency.identifier;
        // State 2 is written as "C", every other state as "U".
        String cleared = t.state==2 ? "C" : "U";
        if (outputSplits) {
            for (int i=0; i<t.splits.length; i++) {
                String splitRef;
                // A negative targetIndex means the split points at a Category; otherwise it points
                // at a Split, whose owning transaction's account is the transfer account written
                // after "acc".
                if (t.splits[i].targetIndex<0) {
                    String category = categoryName((Category)t.splits[i].target);
                    splitRef = quoteField("cat")+separator+quoteField(category);
                }
                else {
                    Transaction split=((Split)t.splits[i].target).getOwner();
                    String splitAcc=split.account.toString();
                    splitRef = quoteField("acc")+separator+quoteField(splitAcc);
                }
                // In split mode each row carries that split's own amount, scaled by the account
                // currency's decimals, with comma or point as chosen.
                String amount=Formats.formatAmount(t.splits[i].amount, t.account.currency.decimals, commaDecimal ? ',' : '.');
                output.write(quoteField(date)+separator+quoteField(valueDate)+separator+quoteField(pt)+separator+quoteField(account)+separator+quoteField(cleared)+separator+quoteField(currency)+separator+quoteField(Integer.toString(i))+separator+splitRef+separator+quoteField(amount)+separator+"\n");
            }
        }
        else {
            String amount=Formats.formatAmount(t.getTotal(), t.account.currency.decimals, commaDecimal ? ',' : '.');
            output.write(quoteField(date)+separator+quoteField(valueDate)+separator+quoteField(pt)+separator+quoteField(account)+separator+quoteField(cleared)+separator+quoteField(currency)+separator+quoteField(amount)+separator+"\n");
        }
    }

    /**
     * Null becomes an empty, unquoted string; otherwise the value is wrapped in the quote
     * character if one is set. Example: quote "\"" turns Rent into "Rent".
     */
    String quoteField(String str) {
        String result=str;
        if (str==null)
            result="";
        else if (quote!=null)
            result=quote+str+quote;
        return result;
    }


    /**
     * Turns the " / " separated full path into a colon path; with restrictLevels only the first
     * two parts are kept. Example: "Home / Utilities / Power" gives "Home:Utilities", or
     * "Home:Utilities:Power" without the restriction.
     */
    String categoryName(Category c) {
        String fullName = c.fullPath(Registry.categories);
        String result;
        if (restrictLevels) {
            String[] parts = fullName.split(" / ");
            if (parts.length > 1)
                result = parts[0] + ":" + parts[1];
            else
                result = parts[0];
        } else
            result = fullName.replace(" / ", ":");
        return result;
    }


    /**
     * Writes the QIF file: optional class, category and account lists first, then for each
     * exported account an account header, a type marker and its transactions. The account type
     * index picks both the type text and the marker, so it must be between 0 and 4.
     */
    void writeAccountsAndCategories() {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
        String[] accountTypes = {"Cash","Bank","Credit card","Oth L","Oth A"};
        // The markers follow accountTypes: "Oth L" pairs with "!Type:Oth L".
        String[] typeMarkers = {"!Type:Cash","!Type:Bank","!Type:CCard","!Type:Oth L","!Type:Oth A"};
        if (outputLists) { // first output list of classes
            // The class list is written only when this option exists and has values; the
            // "!Type:Class" header comes once before all class records.
            PostingType pt = (PostingType)Transaction.option.find(0, "KXX-*******2");
            if (pt!=null && pt.values!=null) {
                ListIterator i=pt.values.listIterator();
                output.write("!Type:Class\n");
                while (i.hasNext()) {
                    String cls=(String)i.next();
                    // Each class record carries the name after N, an empty description line, and
                    // ends with "^".
                    String td = "N"+cls+"\nD\n^\n";
                    output.write(td);
                }
            }
            TreeIterator i = Registry.categories.childIterator(null);
            Category c=(Category)i.nextNode();
            while (c != null) {
                // With restrictLevels only nodes whose iterator level is below 3 are listed;
                // otherwise the whole tree is written.
                if (!restrictLevels || i.getLevel()<3) {
                    String cat = "N"+c.fullPathWithColon(Registry.categories)+"\n"
                            + "D"+(c.marker == null ? "" : c.marker)+"\n"
                            + (c.flagged ? "I" : "E")+"\n^\n";
                    output.write(cat);
                }
                c=(Category)i.nextNode();
            }
            SearchCursor cursor = new SearchCursor();
            Account a=(Account)Registry.accounts.startScan(0, cursor);
            while (a != null) {
                // This list gives each account's name, a description "In" plus the currency name,
                // and its type text, without the marker that would start transactions.
                String acc="!Account\n"
                        + "N"+a.name+"\n"
                        + "DIn "+a.currency.name+"\n"
                        + "T"+accountTypes[a.typeIndex]+"\n^\n";
                output.write(acc);
                a=(Account)Registry.accounts.next(cursor);
            }
        }
        // With no FilterDialog, every account is written with an opening balance record followed
        // by all its transactions found through index 2 of the register by the account key.
        if (selection==null) {
            SearchCursor cursor = new SearchCursor();
            Account a=(Account)Registry.accounts.startScan(0, cursor);
            while (a != null) {
                String acc="!Account\n"
                        + "N"+a.name+"\n"
                        + "DIn "+a.currency.name+"\n"
                        + "T"+accountTypes[a.typeIndex]+"\n^\n"
                        + typeMarkers[a.typeIndex]+"\n";
                output.write(acc);
                dateFormat.setCalendar(a.cutoffDate);
                dateFormat.applyPattern(datePattern);
                String date = dateFormat.format(a.cutoffDate.getTime());
                // The opening balance is dated with the account's cutoff date, uses the principal
                // as amount and books it against "[Start Balance]".
                String balance = "D"+date+"\n"
                        + "T"+Formats.formatAmount(a.principal, a.currency.decimals, commaDecimal ? ',' : '.')+"\n"
                        + "L[Start Balance]\n^\n";
                output.write(balance);
                SearchCursor cursor2 = new SearchCursor();
                Transaction t=(Transaction)Registry.transactions.searchFirst(2, cursor2, a.key);
                while (t != null) {
                    writeAccountTransaction(t, dateFormat, a.currency.decimals);
                    t=(Transaction)Registry.transactions.next(cursor2);
                }
                a=(Account)Registry.accounts.next(cursor);
            }
        }
        else {
            // A single account from the filter is exported alone; when lists are off only its type
            // marker precedes the transactions.
            Account account = selection.loadFilters();
            if (account !=null) {
                String acc;
                if (outputLists)
                    acc = "!Account\n"
                            + "N"+account.name+"\n"
                            + "DIn "+account.currency.name+"\n"
                            + "T"+accountTypes[account.typeIndex]+"\n^\n"
                            + typeMarkers[account.typeIndex]+"\n";
                else
                    acc=typeMarkers[account.typeIndex]+"\n";
                output.write(acc);
                CurrencyIterator i=selection.describeFilters();
                while (i.hasCurrent()) {
                    Transaction t=i.next();
                    writeAccountTransaction(t, dateFormat, account.currency.decimals);
                }
            }
            else {
                // With no single account, either every account (null result) or the listed
                // accounts are exported, each by pointing the filter at that account before
                // reading its transactions.
                Account[] accounts = selection.loadRules();
                if (accounts == null) {
                    SearchCursor cursor = new SearchCursor();
                    Account a=(Account)Registry.accounts.startScan(0, cursor);
                    while (a != null) {
                        String acc="!Account\n"
                                + "N"+a.name+"\n"
                                + "DIn "+a.currency.name+"\n"
                                + "T"+accountTypes[a.typeIndex]+"\n^\n"
                                + typeMarkers[a.typeIndex]+"\n";
                        output.write(acc);
                        // The filter is pointed at each account in turn so that describeFilters
                        // yields only that account's transactions.
                        selection.setFilter(a);
                        CurrencyIterator i=selection.describeFilters();
                        while (i.hasCurrent()) {
                            Transaction t=i.next();
                            writeAccountTransaction(t, dateFormat, a.currency.decimals);
                        }
                        a=(Account)Registry.accounts.next(cursor);
                    }
                    selection.setFilter(null); // restore previous settings
                }
                else {
                    for (int n=0; n<accounts.length; n++) {
                        account = accounts[n];
                        String acc="!Account\n"
                                + "N"+account.name+"\n"
                                + "DIn "+account.currency.name+"\n"
                                + "T"+accountTypes[account.typeIndex]+"\n^\n"
                                + typeMarkers[account.typeIndex]+"\n";
                        output.write(acc);
                        selection.setFilter(account);
                        CurrencyIterator i=selection.describeFilters();
                        while (i.hasCurrent()) {
                            Transaction t=i.next();
                            writeAccountTransaction(t, dateFormat, account.currency.decimals);
                        }
                    }
                    for (int n=0; n<accounts.length; n++)
                        if (accounts[n].key.equals(account.key)==false)
                            selection.updateFilter(accounts[n]); // restore previous settings
                }
            }
        }
    }

    /**
     * Writes one QIF transaction record and its "^" terminator. The scale is the account
     * currency's decimals, passed in so the amount uses the exporting account's precision.
     */
    private void writeAccountTransaction(Transaction t, SimpleDateFormat dateFormat, int scale) {
        dateFormat.setCalendar(t.date);
        dateFormat.applyPattern(datePattern);
        // Held as an int and cast back to char where formatAmount needs it.
        int ds = commaDecimal ? ',' : '.';
        Payee p = (Payee) Registry.payees.find(0, t.reference);
        String pt = (p==null ? "Undefined" : p.name);
        Posting numberTag = t.settings.findField("KXX-*******1");
        Posting classTag = t.settings.findField("KXX-*******2");
        // Record order: date, total, cleared mark ("X" only for state 2, else empty), optional
        // number from numberTag, then payee, or "Undefined" when no payee is found.
        String trans = "D"+dateFormat.format(t.date.getTime())+"\n"
                + "T"+Formats.formatAmount(t.getTotal(), scale, (char) ds)+"\n"
                + "C"+(t.state==2 ? "X" : "")+"\n"
                + (numberTag == null ?  "" : "N"+numberTag.getValue()+"\n")
                + "P"+pt+"\n";
        if (t.description !=null) {
            int splitPos = t.description.indexOf("\n");
            // Only the first description line is kept, with "..." added when more follows;
            // "Groceries\nweekly" becomes "MGroceries...".
            String narText = splitPos<0 ? t.description : t.description.substring(0,splitPos)+"...";
            trans = trans + "M"+narText+"\n";
        }
        // A single split is written as the transaction's category line with code "L".
        if (t.splits.length == 1)
            trans = trans + formatSplit(t, 0, classTag, "L");
        else {
            // Split lines are written only for transactions with several splits
            for (int n=0; n<t.splits.length; n++) {
                trans = trans + formatSplit(t, n, classTag, "S");
                // Each split line with code "S" is followed by its own amount after "$".
                trans = trans + "$"+Formats.formatAmount(t.splits[n].amount,scale, (char) ds)+"\n";
            }
        }
        trans = trans + "^\n";
        output.write(trans);
    }

    /**
     * Builds one category or transfer line with the given code. If the category key is not found
     * the result stays code plus "None".
     */
    private String formatSplit(Transaction t, int n, Posting classTag, String code) {
        String result=code+"None\n";
        if (t.splits[n].targetIndex<0) {
            String catPath = ((Category)t.splits[n].target).key;
            Category cat = (Category)Registry.categories.find(0, catPath);
            if (cat!=null) {
                // With restrictLevels the category is replaced by its ancestor at level 2, so
                // deeper categories collapse to their second-level parent.
                if (restrictLevels)
                    cat = Registry.categories.getAncestorAt(cat,2);
                // When the transaction has a classTag, its value is appended after " / ".
                result= code+cat.fullPathWithColon(Registry.categories)+(classTag == null ? "" : " / "+classTag.getValue())+"\n";
            }
        }
        else {
            Transaction split=((Split)t.splits[n].target).getOwner();
            // Transfers name the other side's account in square brackets.
            result = code+"["+split.account.toString()+"]\n";
        }
        return result;
    }
}
