/*
 * Converts bytes between ISO-8859-1 and EBCDIC code page 037 by decoding in one charset and
 * encoding in the other.
 */
package com.zalroren.base.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between ASCII and EBCDIC (code page 037).
 */
public class AsciiEbcdicConverter {

	private static final Charset EBCDIC = Charset.forName("IBM037");

	public static byte[] asciiToEbcdic(byte[] ascii) {
		// A character that the target charset lacks becomes that charset's replacement byte, as
		// String.getBytes does.
		return new String(ascii, StandardCharsets.ISO_8859_1).getBytes(EBCDIC);
	}

	public static byte[] ebcdicToAscii(byte[] ebcdic) {
		return new String(ebcdic, EBCDIC).getBytes(StandardCharsets.ISO_8859_1);
	}
}
