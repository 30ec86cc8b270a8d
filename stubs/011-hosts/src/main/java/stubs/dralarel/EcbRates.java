/*
 * Stand-in for the European Central Bank's daily reference rates, which can't be had here, for EcbRateImporter of
 * part 011. It serves /stats/eurofxref/eurofxref-daily.xml (any query, so the address's token stays) in the ECB's
 * format: one <Cube currency='XXX' rate='n.nnnn'/> line per currency, against the euro, dated today. The rates are
 * plain ones of this stand-in (the table below), not the bank's.
 * The program reaches it through HostProxy (the address https://www.ecb.europa.eu/... stays as written).
 */
package stubs.dralarel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;

public class EcbRates implements HttpHandler {
	static final String[][] RATES = {
			{ "USD", "1.1000" }, { "JPY", "160.00" }, { "GBP", "0.8500" }, { "CHF", "0.9500" }, { "SEK", "11.500" },
			{ "DKK", "7.4600" }, { "NOK", "11.700" }, { "PLN", "4.3000" }, { "CZK", "25.000" }, { "CAD", "1.5000" },
			{ "AUD", "1.6500" } };

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/stats/eurofxref/eurofxref-daily.xml")) {
			Hosts.send(exchange, 404, "text/plain", "Not found\n");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" ")
				.append("xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n")
				.append("\t<gesmes:subject>Reference rates</gesmes:subject>\n")
				.append("\t<gesmes:Sender>\n\t\t<gesmes:name>European Central Bank</gesmes:name>\n\t</gesmes:Sender>\n")
				.append("\t<Cube>\n\t\t<Cube time='").append(LocalDate.now()).append("'>\n");
		for (String[] rate : RATES) {
			xml.append("\t\t\t<Cube currency='").append(rate[0]).append("' rate='").append(rate[1]).append("'/>\n");
		}
		xml.append("\t\t</Cube>\n\t</Cube>\n</gesmes:Envelope>\n");
		Hosts.send(exchange, 200, "text/xml", xml.toString());
	}
}
