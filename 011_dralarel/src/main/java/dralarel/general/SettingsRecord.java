/*
 * Abstract list record carrying a CustomFieldList of settings; copyBase copies the base dates, the
 * persistence flag and the settings from another record.
 */
package dralarel.general;

import dralarel.basics.DateValue;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;

/** Generic table record with a set of custom fields.
 */
public abstract class SettingsRecord extends ListItem {
	public CustomFieldList settings;

	protected SettingsRecord(IdGenerator counter) {
		super(counter);
	}

	protected SettingsRecord(){
	}
	
	@Override
	protected void copyBase (ListItem other) {
		startDate = new DateValue(other.startDate);
		lastDate = new DateValue(other.lastDate);
		endDate = other.endDate == null ? null : new DateValue(other.endDate);
		persistent = other.persistent;
		// The other record must be a SettingsRecord or the cast fails; only endDate is allowed to
		// be null.
		settings = new CustomFieldList(((SettingsRecord)other).settings);
	}
}
