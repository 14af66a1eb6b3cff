/*
 * Supplies the bundle that getBundleClasses loads by name as the first entry for
 * SOAMessageLibrary, under the _zh suffix. Its rows map each getStringCode key onto
 * MLString.define text, for example TIMEOUT_ERROR 116 onto "SOA-116". The text carries the same
 * English wording as SOAMessageLibrary_en, but a different second argument is passed to define.
 */
package com.zalroren.soa.message;

import com.zalroren.base.multilingual.MLString;
import com.zalroren.base.multilingual.ResListResourceBundle;

/**
 * Holds keys to application note strings associated with the SOAMessageLibrary class.
 *<p>
 * @see  SOAMessageLibrary
 */

public class SOAMessageLibrary_zh
	extends ResListResourceBundle
	implements SOAMessageLibraryConstants {

	/**
	 * The table is built once when the class loads. Each getStringCode call here must produce the
	 * same keys as the English table, and the bracketed suffix of each text echoes that key.
	 */
	private static final Object[][] messageContents = {
		{ SOAMessageLibrary.getStringCode(GENERAL_ERROR),
			MLString.define("A miscellaneous SOA transaction error has occurred. [" + SOAMessageLibrary.getStringCode(GENERAL_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(MARSHAL_ERROR),
				MLString.define("A SOA Castor/XML marshal error has occurred. [" + SOAMessageLibrary.getStringCode(MARSHAL_ERROR) +"]",305  )},
			{ SOAMessageLibrary.getStringCode(BAD_PAYLOAD_ERROR),
			MLString.define("A SOA transaction returned a bad payload. [" + SOAMessageLibrary.getStringCode(BAD_PAYLOAD_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(INITIALIZATION_ERROR),
			MLString.define("An Initialization error has occured. [" + SOAMessageLibrary.getStringCode(INITIALIZATION_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(CONFIGURATION_ERROR),
			MLString.define("A Configuration error has occured. [" + SOAMessageLibrary.getStringCode(CONFIGURATION_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(VALIDATION_ERROR),
			MLString.define("A SOA validation error has occurred. [" + SOAMessageLibrary.getStringCode(VALIDATION_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(APPLICATION_ERROR),
			MLString.define("A SOA application error has occurred. [" + SOAMessageLibrary.getStringCode(APPLICATION_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(DATA_ERROR),
			MLString.define("A SOA data error has occurred. [" + SOAMessageLibrary.getStringCode(DATA_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(XSL_ERROR),
			MLString.define("A SOA XSL transformation error has occurred. [" + SOAMessageLibrary.getStringCode(XSL_ERROR) +"]",305  )},
		{ SOAMessageLibrary.getStringCode(TIMEOUT_ERROR),
			MLString.define("A SOA transaction has timed-out. [" + SOAMessageLibrary.getStringCode(TIMEOUT_ERROR) +"]",305  )}};
		
	/**
	 * Returns the SOAMessageLibrary contents in the Chinese locale.
	 * The MLString.define method is used to create the Chinese versions
	 * of all the string data.
	 *
	 * @return the List of SOAMessageLibrary contents
	 */
	public final Object[][] getContents() {
		// Returns the shared static table itself rather than a copy, so any change a caller made
		// to it would be seen by every later lookup in this locale.
		return messageContents;
	}
}
