/*
 * Declares no fields, and its only constructor has an empty body.
 */
package dralarel.general;

class Marker {

	Marker() {
		
		}
	
	}
