package dralarel.geld;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Diagnostics;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.TextFile;

/**
 * This class represents a currency definition.
 * 
 */
public class Currency extends ListItem
{
	/**
	 * Logger for this class.
	 */
	private Diagnostics log = new Diagnostics("Currency definition");

	/**
	 * A shared type code object we use to generate keys.
	 */
	static IdGenerator typeKey = new IdGenerator("C");

	/**
	 * The name of the currency
	 */
	String name;
	
	/**
	 * The symbol of the currency
	 */
	String symbol;
	
	/**
	 * The (short) identifier of the currency
	 */
	String identifier = "N/A";
	
	/**
	 * Flag indicating the default currency
	 */
	boolean isDefault = false;
	
	/**
	 * Number of default decimals
	 */
	int decimals = 2;
	
	/**
	 * Factor of the currency against the default currency
	 */
	float rate;
	
	/**
	 * A note to the currency
	 */
	String note;
	
	
	/**
	 * The type codes of the fields addressed by ordinal.
	 */
	static final int[] FIELD_TYPES = { 0, 1, 1 };
	
	
	/**
	 * Creates a new empty currency definition.
	 */
	Currency()
	{
		// Only this constructor passes the key generator to the base class.
		super(typeKey);
	}

	/**
	 * Creates a new currency based on the data of the given reference object.
	 * This will copy the supplied data, including the key. If a null reference
	 * is passed, nothing is copied.
	 * 
	 * @param ref the reference object to base this one on, or null.
	 */
	Currency(Currency ref)
	{
		// The key is copied as well, so the copy stands for the same currency. With a null
		// reference, all fields keep their defaults.
		if(ref != null)
		{
			this.key = ref.key;
			copyFrom(ref);
		}
	}

	/**
	 * Assigns all attributes of the given pattern object. This will replace all
	 * elements of the current object, even elements that were set previously.
	 * 
	 * @param src the pattern to transfer the attributes from.
	 */
	public void copyFrom(ListItem src)
	{
		name = ((Currency) src).name;
		symbol = ((Currency) src).symbol;
		identifier = ((Currency) src).identifier;
		isDefault = ((Currency) src).isDefault;
		decimals = ((Currency) src).decimals;
		rate = ((Currency) src).rate;
		note = ((Currency) src).note;
		copyBase(src);
	}

	/**
	 * Formats a data record for export. It writes name, symbol, identifier,
	 * default flag, decimals, rate and note in sequence.
	 * 
	 * @param sep the separator character to use.
	 * @return a string that represents the entire record.
	 */
	private String formatRecord(String sep)
	{
		String resStr;
		// The isDefault flag is written as true or false directly, and the rate with all the digits
		// of its float, so that a rate against another reference is the same after a restart.
		// This order must match readRecord.
		resStr = CsvTokenizer.writeString(sep, name) + CsvTokenizer.writeText(sep, symbol)
				+ CsvTokenizer.writeText(sep, identifier) + isDefault + sep 
				+ Integer.toString(decimals) + sep
				+ new java.math.BigDecimal(Float.toString(rate)).toPlainString() + sep + CsvTokenizer.writeString(sep, note);
		return resStr;
	}

	/*
	 * Writes a record as one line. It writes the given key prefix and then uses
	 * formatRecord() to add the rest of the data.
	 */
	public int writeRecords(String sep, String catKey, TextFile ouf)
	{
		ouf.write(catKey + formatRecord(sep) + "\n");
		return 1;
	}

	/*
	 * Reads the currency record from a data stream. This will read the data
	 * field by field and transfer it into the local fields.
	 */
	protected void readRecord(CsvTokenizer tz, int dbVersion, int recordSize, int specialType)
			throws CsvException
	{
		name = tz.readString();
		symbol = tz.readString();
		// Only format versions above 1 store the identifier; older records keep the default "N/A".
		if(dbVersion > 1)
			identifier = tz.readString();

		isDefault = tz.readBoolean();
		decimals = tz.readInt(true);
		rate = tz.readFloat();
		note = tz.readText(true);
	}
	
	/**
	 * Returns the field count for this object.
	 * @return the count of filter parameters in this object.
	 */
	protected int getFieldCount()
	{
		// Field ordinals 1 and 2 are the ones served by getField and the compare methods.
		return 3;
	}
	
	/**
	 * Returns a field reference for a field identified by the given ordinal.
	 * Returns null if the ordinal doesn't identify a field content.
	 * 
	 * @return the field identified by the ordinal, or null if the ordinal is undefined.
	 */
	protected Object getField(int ordinal)
	{
		String result = null;
		
		switch(ordinal)
		{
		case 1:
			result = name;
			break;
		case 2:
			result = identifier;
			break;
		}
		return result;
	}
	
	/**
	 * Compares the field indicated by the given ordinal with the field of the given
	 * reference object. Returns the signed difference between this object and
	 * the reference data. Returns 9 if the ordinal references a field that is
	 * not handled by this object.
	 * 
	 * @param ordinal the field id for the field to compare.
	 * @param ref the reference object to compare against.
	 * @return the signed difference between this object and the given reference
	 *        for the field requested.
	 */
	protected int compareField(int ordinal, ListItem ref)
	{
		// 9 marks an ordinal this class does not handle, not a real comparison result.
		int diff = 9;
		
		switch(ordinal)
		{
		case 1:
			diff = compareText(name, ((Currency) ref).name);
			break;
			
		case 2:
			diff = compareText(identifier, ((Currency) ref).identifier);
			break;
		}
		return diff;
	}

	/**
	 * Compares the field indicated by the given ordinal with the given value.
	 * Returns the signed difference between this object and the reference
	 * data. Returns 9 if the ordinal references a field that is not handled by
	 * this object.
	 * 
	 * @param ordinal the field id for the field to compare.
	 * @param ref the reference value to compare against.
	 * @return the signed difference between this object and the given reference
	 *        for the field requested.
	 */
	protected int compareFieldValue(int ordinal, Object ref)
	{
		int diff = 9;
		
		switch(ordinal)
		{
		case 1:
			// The value must be a String for ordinals 1 and 2, or the cast fails.
			diff = compareText(name, (String) ref);
			break;
			
		case 2:
			diff = compareText(identifier, (String) ref);
			break;
		}
		return diff;
	}

	/**
	 * Gets the name of the currency for full representation.
	 * The symbol is appended in parentheses.
	 * 
	 * @return the name and symbol of this currency.
	 */
	public String toString()
	{
		return name + " (" + symbol + ")";
	}

	/**
	 * Registers this currency's key by using the key registry for currencies.
	 */
	protected void registerKey()
	{
		// Actually register the key ID
		typeKey.recordId(key);
	}

}
