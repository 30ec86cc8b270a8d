/*
 * Named filter that holds included and excluded value lists and is tied to its owning settings.
 */
package dralarel.general;

import java.util.Vector;

class FilterEntry {

	String name;
	Vector<String> includedValues;
	Vector<String> excludedValues;
	final SettingsBase settings;
	
	FilterEntry(SettingsBase ownerSettings) {
		settings = ownerSettings;
		}
	}
