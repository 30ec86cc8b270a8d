/*
 * Downloads the European Central Bank's daily reference-rate XML as a background task and stores
 * each listed rate on the matching registered currency, saving it. The feed quotes rates against
 * the euro, so the EUR currency is made the registry default for the import, and the previous
 * default is put back once the catch blocks have run. doWork returns 0 on success, -2 for a
 * malformed query, and -1 when EUR is missing, the response is empty, or parsing or reading fails,
 * with a message left in result.
 */
package dralarel.geld;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.general.BackgroundTask;

/**
 * Retrieving exchange rates from the European Central Bank Requires a currency
 * "Euro / EUR" defined, which serves as basis. However, this is only used
 * temporarily.
 */
public class EcbRateImporter extends BackgroundTask {

    EcbRateImporter(Task t, Callback c) {
        super(t, c);
    }

    @Override
    protected int doWork() {
        String query = "https://www.ecb.europa.eu/stats/eurofxref/"
                + "eurofxref-daily.xml?324ccf246110ecd5f3df431671159d8a";
        int ret = 0;
        // saveDefault holds the default to put back afterwards; it becomes null when EUR already
        // is the default, so the restore step below does nothing.
        Currency saveDefault = Registry.currencies.getDefaultCurrency();
        if (!saveDefault.identifier.equals("EUR")) {
            Currency euro = (Currency) Registry.currencies.find(
                    2,
                    "EUR");
            if (euro == null) {
                result = MessageBundle.localize(
                        "The currency Euro / EUR must be defined in order "
                                + "to use this function",
                        "Diese Funktion setzt voraus, das die W\u00e4hrung "
                                + "Euro / EUR definiert ist");
                // The default has not been changed yet at this point, so leaving early needs no
                // restore.
                return -1;
            } else {
                Registry.currencies.setDefault(euro);
            }
        } else {
            saveDefault = null;
        }
        try {
            URL ecb = new URL(query);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    ecb.openStream(), "UTF-8"));

            // The rates' dots become commas below, so they are read with a decimal comma.
            NumberFormat nfmt = NumberFormat.getInstance(java.util.Locale.GERMANY);
            DateFormat dfmt = Formats.dateFormat();
            String line = in.readLine();
            // An empty response goes through the CsvException handler, giving -1 with the
            // exception's reason as result.
            if (line == null) {
                throw new CsvException(0, 0, "Data invalid");
            }
            while (line != null) {
                // Only lines carrying a currency attribute are parsed, e.g. <Cube currency="USD"
                // rate="1.0812"/> becomes <Cube currency='USD' rate='1,0812'/>, which tokenizes
                // into "<Cube currency=", "USD", " rate=" and the float 1.0812.
                if (line.contains("<Cube currency=")) {
                    // Double quotes become apostrophes because the tokenizer is given the
                    // apostrophe as its quote character.
                    line = line.replace('"', '\'');
                    line = line.replace('.', ',');
                    CsvTokenizer ct = new CsvTokenizer(line, 0, "'", nfmt, dfmt);
                    ct.readString();
                    String idf = ct.readString();
                    ct.readString();
                    Float rate = ct.readFloat();
                    Currency c = (Currency) Registry.currencies.find(
                            2,
                            idf);
                    // Currencies in the feed that are not registered are skipped.
                    if (c != null) {
                        c.rate = rate;
                        c.save();
                    }
                }
                line = in.readLine();
            }
            in.close();
        } catch (MalformedURLException mx) {
            result = "Invalid query: " + mx.getMessage();
            ret = -2;
        } catch (CsvException csx) {
            result = csx.getReason();
            ret = -1;
        } catch (IOException ex) {
            ret = -1;
            result = MessageBundle.localize(
                    "Communication with ECB server failed. "
                            + "Exchange rates cannot be updated.",
                    "Keine Verbindung zum ECB-Server m\u00f6glich. "
                            + "Wechselkurse werden nicht aktualisiert.");
        }
        if (saveDefault != null) {
            Registry.currencies.setDefault(saveDefault);
        }
        // Set on every path that gets past the EUR check, whether or not the download succeeded.
        Registry.program.deviceKey = new DateValue();
        return ret;
    }

}
