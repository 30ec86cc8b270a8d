/*
 * Splits a job's bill into print price before VAT, VAT and postage. intializeData must run before
 * the getters, which return zero until then; it reads PRICE, PRINT_TYPE and POSTAGE_PRICE for the
 * job.
 */
package com.evsazo.server.tools;

import com.evsazo.database.Job;
import com.evsazo.database.PostagePrice;
import com.evsazo.database.Price;
import com.evsazo.database.PrintType;
import com.evsazo.database.util.BillUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What a job was billed, in parts: the print price before VAT, the VAT, and the postage, worked
 * out as BillUtil.calculateJobCost works them out.
 */
public class JobBillDetail {

	private final Job job;
	private double ht;
	private double vat;
	private double postage;

	public JobBillDetail(Job job) {
		this.job = job;
	}

	public void intializeData(Connection connection, double discount) throws SQLException {
		int id_envelope = job.getIdEnvelope();
		// Envelope ids of 10 and above are cut to their tens: 23 becomes 2, and that id keys both
		// the PRICE and POSTAGE_PRICE reads.
		if (id_envelope >= 10)
			id_envelope = id_envelope / 10;
		int nb_pages = job.getNbPages();

		Price price = new Price();
		price.setIdEnveloppe(id_envelope);
		price.setIdPrintColor(job.getIdPrintColor());
		price.read(connection);
		ht = Double.parseDouble(price.getPriceP1());
		if (nb_pages > 1)
			ht += (nb_pages - 1) * Double.parseDouble(price.getPriceP2());
		// The discount is a percent off the page prices only: 3 pages at 1.00 then 0.50 give 2.00,
		// and a discount of 10 gives 1.80; the envelope T price is added after, undiscounted.
		ht = ht - (ht * (discount / 100));
		if (job.getIdAuthEnvT() > 0)
			ht += BillUtil.ENVELOPPE_T_PRICE;
		vat = ht * (InvoiceGen.VAT_RATE / 100.0);

		PrintType printType = new PrintType();
		printType.setIdPrintType(job.getIdPrintType());
		printType.read(connection);
		// Any print type but recto halves the page count, rounded up, before the postage lookup: 3
		// pages weigh as 2 sheets.
		if (!printType.getLabel().equalsIgnoreCase("recto")) {
			if (nb_pages % 2 != 0)
				nb_pages++;
			nb_pages = nb_pages / 2;
		}
		PostagePrice postagePrice = new PostagePrice();
		postagePrice.setIdEnvelope(id_envelope);
		postagePrice.setIdPostage(job.getIdPostage());
		postagePrice.read(connection);
		postage = BillUtil.getPostage(nb_pages, postagePrice);
	}

	public double getHt() {
		return ht;
	}

	public double getVat() {
		return vat;
	}

	public double getPostage() {
		return postage;
	}
}
