/*
 * Declares the numeric error codes and the "SOA-" prefix that SOAMessageLibrary.getStringCode
 * joins into resource keys, so TIMEOUT_ERROR 116 becomes "SOA-116".
 */
package com.zalroren.soa.message;

/**
 * SOAMessageLibraryConstants provide the
 * application note string constants associated with the SOAMessageLibrary
 * class.
 *<p>
 * @see  SOAMessageLibrary
 */

public interface SOAMessageLibraryConstants {
	public static final int INDEX_ZERO = 0;
	public static final int INDEX_ONE = 1;

	public static final String CODE_PREFIX = "SOA-";

	/**
	 * Each code must stay unique, since both language bundles use its getStringCode form as a key
	 * and a duplicate would collide.
	 */
	public static final int GENERAL_ERROR = 100;
	public static final int MARSHAL_ERROR = 101;
	public static final int BAD_PAYLOAD_ERROR = 102;

	public static final int INITIALIZATION_ERROR = 110;
	public static final int CONFIGURATION_ERROR = 111;
	public static final int VALIDATION_ERROR = 112;
	public static final int APPLICATION_ERROR = 113;
	public static final int DATA_ERROR = 114;
	public static final int XSL_ERROR = 115;
	public static final int TIMEOUT_ERROR = 116;

}
