package com.zalroren.base.multilingual;

/**
 * A text of a language table; the code page it was defined for is not kept.
 */
public class MLString {

	private final String text;

	private MLString(String text) {
		this.text = text;
	}

	/**
	 * The code page is ignored; the result's toString is the text.
	 */
	public static Object define(String text, int codePage) {
		return new MLString(text);
	}

	public String toString() {
		return text;
	}
}
