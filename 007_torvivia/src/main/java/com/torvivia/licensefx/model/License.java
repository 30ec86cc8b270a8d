package com.torvivia.licensefx.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A license with its type, version, the version it upgrades from,
 * its purchase URL and its prices.
 */
@XmlType(propOrder={ "type", "version", "upgradeFrom", "purchaseURL", "prices" })
public class License {
	
	/**
	 * The type of license: {@link LicenseType}
	 */
	private LicenseType type;
	
	/**
	 * The (integer) version of this license.
	 */
	private int version;
	
	/**
	 * The (integer) version of the license that this license can upgrade.
	 */
	private int upgradeFrom;
	
	/**
	 * The URL to use to purchase this license.
	 */
	private URL purchaseURL;
	
	/**
	 * The prices defined for this license, one per currency.
	 */
	private ArrayList<Price> prices = new ArrayList<Price>();

	@XmlAttribute
	public LicenseType getType() {
		return type;
	}

	public void setType(LicenseType type) {
		this.type = type;
	}

	@XmlAttribute
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@XmlAttribute
	public int getUpgradeFrom() {
		return upgradeFrom;
	}

	public void setUpgradeFrom(int upgradeFrom) {
		this.upgradeFrom = upgradeFrom;
	}

	@XmlAttribute
	public URL getPurchaseURL() {
		return purchaseURL;
	}

	public void setPurchaseURL(URL purchaseURL) {
		this.purchaseURL = purchaseURL;
	}

	// The live list is returned, so callers and JAXB add prices straight into it.
	@XmlElement(name = "price")
	public ArrayList<Price> getPrices() {
		return prices;
	}
	
	/**
	 * Returns the local price in the currency of the default locale.
	 * @return The Price object for the local price.
	 */
	@XmlTransient
	public Price getLocalPrice() {
		return getLocalPrice(Locale.getDefault());
	}
	
	/**
	 * Returns the price for this license in the currency of the specified locale.
	 * In case no price for that currency is configured, the default price 
	 * is returned; in case no default price is configured either, 
	 * the method returns null.
	 * @param locale the locale whose local price is to be returned.
	 * @return the Price object for the given locale; may be null.
	 */
	public Price getLocalPrice(Locale locale) {
		// Currency.getInstance throws if the locale has no country, since no currency can be
		// derived then.
		Currency currency = Currency.getInstance(locale);
		Price selected = null;
		// An exact currency match wins at once, even over a default listed earlier. Otherwise the
		// first default in list order is kept, because the selected == null check stops later
		// defaults from replacing it.
		for (Price p: prices) {
			if (currency.getCurrencyCode().equals(p.getCurrency())) {
				selected = p;
				break;
			} else if (p.isDefault() && selected == null) {
				selected = p;
			}
		}
		return selected;
	}

}
