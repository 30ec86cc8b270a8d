package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

public abstract class BaseRule {
   
	/**
	 * Λειτουργία που ελέγχει σε συνάρτηση με τον εκάστοτε κανόνα, αν δύο συγκρινόμενες
	 * γραμμές ανήκουν στο ίδιο μπλοκ
	 * 
	 * @param line1 Η μία από τις συγκρινόμενες γραμμές
	 * @param line2 Η άλλη από τις συγκρινόμενες γραμμές
	 * @return true αν ανήκουν σε διαφορετικά μπλοκ - false αν ανήκουν στο ίδιο
	 */
	public abstract boolean inDifferentBlocks(Line line1, Line line2);
	
	
	/**
	 * Ισοδύναμη μέθοδος με την inDifferentBlocks() για χρήση σε μπλοκ κελιών.
	 */
	public abstract boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell);
}
