/*
 * Supplies the English resource bundle for SOAMessageLibrary, which getBundleClasses loads by name
 * as the second bundle class. Each row pairs a key built by getStringCode, such as "SOA-100", with
 * text created through MLString.define. That text repeats the same key in brackets, so a displayed
 * message shows its own code. getContents hands the fixed table to the ResListResourceBundle
 * machinery.
 */
package com.zalroren.soa.message;

import com.zalroren.base.multilingual.MLString;
import com.zalroren.base.multilingual.ResListResourceBundle;

/**
 * Holds keys to application note strings associated with the SOAMessageLibrary class.
 *<p>
 * @see  SOAMessageLibrary
 */


public class SOAMessageLibrary_en
	extends ResListResourceBundle
	implements SOAMessageLibraryConstants {

	/**
	 * Keys must match those in SOAMessageLibrary_zh row for row, so that a lookup by code finds
	 * text in either locale. The second argument to MLString.define is the same in every row of
	 * this table.
	 */
	private static final Object[][] messageContents = {
		{ SOAMessageLibrary.getStringCode(GENERAL_ERROR),
			MLString.define("A miscellaneous SOA transaction error has occurred. [" + SOAMessageLibrary.getStringCode(GENERAL_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(MARSHAL_ERROR),
				MLString.define("A SOA Castor/XML marshal error has occurred. [" + SOAMessageLibrary.getStringCode(MARSHAL_ERROR) +"]",304 )},
			{ SOAMessageLibrary.getStringCode(BAD_PAYLOAD_ERROR),
			MLString.define("A SOA transaction returned a bad payload. [" + SOAMessageLibrary.getStringCode(BAD_PAYLOAD_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(INITIALIZATION_ERROR),
			MLString.define("An Initialization error has occured. [" + SOAMessageLibrary.getStringCode(INITIALIZATION_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(CONFIGURATION_ERROR),
			MLString.define("A Configuration error has occured. [" + SOAMessageLibrary.getStringCode(CONFIGURATION_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(VALIDATION_ERROR),
			MLString.define("A SOA validation error has occurred. [" + SOAMessageLibrary.getStringCode(VALIDATION_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(APPLICATION_ERROR),
			MLString.define("A SOA application error has occurred. [" + SOAMessageLibrary.getStringCode(APPLICATION_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(DATA_ERROR),
			MLString.define("A SOA data error has occurred. [" + SOAMessageLibrary.getStringCode(DATA_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(XSL_ERROR),
			MLString.define("A SOA XSL transformation error has occurred. [" + SOAMessageLibrary.getStringCode(XSL_ERROR) +"]",304 )},
		{ SOAMessageLibrary.getStringCode(TIMEOUT_ERROR),
			MLString.define("A SOA transaction has timed-out. [" + SOAMessageLibrary.getStringCode(TIMEOUT_ERROR) +"]",304 )}};
		
	/**
	 * Returns the SOAMessageLibrary contents in the English locale.
	 * The MLString.define method is used to create the English versions
	 * of all the string data.
	 *
	 * @return the List of SOAMessageLibrary contents
	 */
	public final Object[][] getContents() {
		// The same array is returned on every call, so callers share it and must not alter its
		// rows.
		return messageContents;
	}
}
