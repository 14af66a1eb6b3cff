package com.zalroren.base.util;

import java.util.StringTokenizer;

public class StringFunctions {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * A count of 0 or less gives an empty string.
	 */
	public static String replicate(char c, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(c);
		}
		return text.toString();
	}

	public static String blanks(int count) {
		return replicate(' ', count);
	}

	/**
	 * Cuts or right-pads the text with blanks to exactly the width.
	 */
	public static String left(String text, int width) {
		if (text == null) {
			text = "";
		}
		// For example, left("ab", 4) gives "ab  " and left("abcdef", 3) gives "abc". A negative
		// width throws from substring.
		return text.length() >= width ? text.substring(0, width) : text + blanks(width - text.length());
	}

	/**
	 * Left-pads the text with the character to the width; a longer text stays as it is.
	 */
	public static String padLeft(String text, char c, int width) {
		// For example, padLeft("7", '0', 3) gives "007". A null text throws NullPointerException.
		return text.length() >= width ? text : replicate(c, width - text.length()) + text;
	}

	/**
	 * Replaces every occurrence of the literal text.
	 */
	public static String replaceAll(String text, String from, String to) {
		// The from text is literal, unlike String.replaceAll, which reads it as a regular
		// expression.
		return text.replace(from, to);
	}

	/**
	 * Splits the text at any of the delimiters, as StringTokenizer does.
	 */
	public static String[] asArrayOfStrings(String text, String delimiters, boolean returnDelimiters) {
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
		// With returnDelimiters set, the delimiters count as tokens and take their own slots in
		// the array.
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokenizer.nextToken();
		}
		return tokens;
	}

	/**
	 * Two hexadecimal digits a byte, a blank between bytes.
	 */
	public static String toHexadecimalString(byte[] bytes, int offset, int length) {
		StringBuilder text = new StringBuilder();
		// The range is clipped at the end of the array, so a length past the end does not throw.
		for (int i = offset; i < offset + length && i < bytes.length; i++) {
			if (text.length() > 0) {
				text.append(' ');
			}
			// Masking with 0xFF makes negative bytes print as two digits, so {1, -1} gives "01
			// FF".
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}
}
