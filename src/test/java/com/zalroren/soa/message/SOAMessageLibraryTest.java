/*
 * Checks that message number 116, converted to its string code, resolves to the English timeout
 * text tagged SOA-116.
 */
package com.zalroren.soa.message;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class SOAMessageLibraryTest {

	@Test
	public void textsInEnglish() {
		assertEquals("A SOA transaction has timed-out. [SOA-116]",
				SOAMessageLibrary.get(SOAMessageLibrary.getStringCode(116), Locale.ENGLISH));
	}
}
