package dralarel.geld;

import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;
import dralarel.basics.UniqueNameIterator;

/**
* Replacement list
*/
class ReplacementRuleList extends SortedIndexList
{
	ReplacementRuleList (int gapSafety)
	{
	super(gapSafety, ReplacementRule.validKinds);
	}

	@Override
	protected int getVersion()
	{
		// Version 3 is written so that read takes the note and both flags.
		return 3;
	}

	protected ReplacementRule newEmptyItem()
	{
		// Passing null gives an empty rule that keeps its id from the base constructor only.
		return new ReplacementRule(null);
	}

	@Override
	protected IdGenerator getKeyRegistry() { return ReplacementRule.idGenerator; }
	
	@Override
	public String toString()
	{
		return "Replacement string list";
	}
	
	protected boolean applyTo (ReplacementRule data)
	{
		boolean fRet = false;
		// try successive variants of the replacement text until one is accepted
		UniqueNameIterator sc = new UniqueNameIterator(this, data.replaceText);
		String name = sc.next();

		while (name != null)
		{
			data.replaceText = name;
			
			// Uniqueness is checked on key 1, the replace text.
			if (isUnique(1, data))
			{
				data.reset();               // need to update
				this.invalidate();               // need to update
	
				fRet = true;
				break;
			}
			
			name = sc.next();
		}
		
		return fRet;
	}
	
    void applyRule (BankTransaction data)
    {
		boolean found = false;
		SearchCursor   cursor = new SearchCursor();
		// Rules are scanned in replace-text order and the first match wins, so a rule's position
		// in that order decides which one applies.
		ReplacementRule   ruleItem = (ReplacementRule)startScan(1, cursor);
		
		while (ruleItem != null)
		{
			// The description is tested for scope 0 or 2 and the reference for 1 or 2; a null
			// field never matches.
			if (((ruleItem.scope == 2 || ruleItem.scope == 0) && data.description != null && data.description.contains(ruleItem.searchText)) ||
				((ruleItem.scope == 2 || ruleItem.scope == 1) && data.reference != null && data.reference.contains(ruleItem.searchText)))
			{
				found = true;
				break;
			}

			ruleItem = (ReplacementRule)next(cursor);
		}
		
		if (found)
		{
			// The payee key goes into the payee field and the category key into the account code,
			// as the ledger entries made from the record read them.
			if (ruleItem.categoryKey != null)
				data.payee = ruleItem.categoryKey;
				
			if (ruleItem.targetKey != null)
				data.accountCode = ruleItem.targetKey;
			
			// The rule's note replaces the note; both include flags then append text after
			// " \n". Example: note "A", description "B" gives "A \nB".
			if (ruleItem.note != null)
				data.note = ruleItem.note;

			if (ruleItem.includeSearchText)
				data.note = data.note == null ? data.description : data.note + " \n" + data.description;
			
			if (ruleItem.includeReplaceText)
				data.note = data.note == null ? data.reference : data.note + " \n" + data.reference;
		}
    }
    
    void applyAll (TransactionList2 recs)
    {
		SearchCursor   cursor = new SearchCursor();
		// Every transaction is passed through the rules in key 0 order; each is changed at most by
		// one rule.
		BankTransaction   data = (BankTransaction)recs.startScan(0, cursor);
			
		//	perform a simple linear scan, ending where reached end of list

		while (data != null)
		{
			applyRule(data);

			data = (BankTransaction)recs.next(cursor);
		}
	}

	@Override
	protected boolean canDelete (ListItem data)
	{
		return applyTo((ReplacementRule)data);
	}

	@Override
	protected ListItem createItem ()
	{
		return newEmptyItem();
	}
}
