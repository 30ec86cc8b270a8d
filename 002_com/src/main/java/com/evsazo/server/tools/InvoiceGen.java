package com.evsazo.server.tools;

/**
 * Invoice figures.
 */
public class InvoiceGen {

	/** The VAT rate, in percent. */
	public static final double VAT_RATE = 20.0;
}
