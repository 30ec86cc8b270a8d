package dralarel.geld;

/** Split listing item.
 * 
 */
 
class Split
{	Object target;										// The transfer split, or the category for
														// non-transfers
	final Transaction owner;							// The owning transaction
	int targetIndex;									// Index of the transfer split, or -1 for
														// categories
	int index;											// Position of this split in its transaction
	int amount;											// Split amount

	String tagRef;
	int tagValue;

Split(Transaction owner, int index)
{	this.owner = owner;
	this.tagRef = null;
	this.tagValue = 0;
	this.index = index;
}
	
/**
 * Produces the target id and index, then the amount, tagRef and tagValue, matching the order in
 * which Transaction.readFrom reads split lines.
 */
final String describe(String comma)
{	StringBuffer linebuf;
	Split splitx;
	Transaction owner;
	int i;
	
	linebuf = new StringBuffer(50);
	if (targetIndex < 0)
	{	linebuf.append(((Category) target).key + comma + "-1");
	}

	else
	{	splitx = (Split) target;
		owner = splitx.getOwner();
		i = splitx.getIndex();
		// A transfer is written as the counterpart's owner id plus its stored index, not its array
		// position.
		linebuf.append(owner.key + comma + i);
	}

	linebuf.append(comma + Integer.toString(amount) + comma);
	linebuf.append(dralarel.basics.CsvTokenizer.writeString(comma, tagRef));
	linebuf.append(Integer.toString(tagValue) + comma);
	
	return(linebuf.toString());
}

Transaction getOwner()
{	return(owner);
}

int getIndex()
{	return(index);
}

}
