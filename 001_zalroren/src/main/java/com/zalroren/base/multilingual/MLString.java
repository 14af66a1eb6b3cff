package com.zalroren.base.multilingual;

/**
 * A text of a language table, with the code page it was defined for.
 */
public class MLString {

	private final String text;

	private final int codePage;

	private MLString(String text, int codePage) {
		this.text = text;
		this.codePage = codePage;
	}

	public static Object define(String text, int codePage) {
		return new MLString(text, codePage);
	}

	public int getCodePage() {
		return codePage;
	}

	public String toString() {
		return text;
	}
}
