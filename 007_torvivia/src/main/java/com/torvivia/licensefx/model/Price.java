package com.torvivia.licensefx.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A price configured for a license, in a given currency.
 */
@XmlType(propOrder={ "currency", "default", "value" })
public class Price {

	/**
	 * The currency of the price, as an ISO 4217 code (3 letters).
	 */
	private String currency;
	
	/**
	 * The amount of the price.
	 */
	private double value;
	
	/**
	 * True if this is the default value to use when a
	 * price for another currency is not specified.
	 */
	private boolean defaultPrice = false;
	
	// Compared with Currency.getCurrencyCode() when a local price is chosen, so it must use the
	// same upper-case code form.
	@XmlAttribute
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@XmlAttribute
	public boolean isDefault() {
		return defaultPrice;
	}

	public void setDefault(boolean defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	// Mapped as the element's text content, while currency and default are attributes.
	@XmlValue
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
}
