package com.zalroren.esb.parser.utils;

/**
 * An element label of the parser registry and the parser class that reads it.
 */
public class ElementBean {

	/**
	 * A plain bean filled by setters; each field stays null or 0 until it is set.
	 */
	private String label;

	private int value;

	private String parserClassName;

	public void setLabel(String label) {
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getParserClassName() {
		return parserClassName;
	}

	public void setParserClassName(String parserClassName) {
		this.parserClassName = parserClassName;
	}
}
