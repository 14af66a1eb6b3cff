/*
 * Prefixes every line that has text with four blanks per indent level, set by incrementIndent and
 * decrementIndent; the level in force when a line's first character arrives decides that line's
 * indent.
 */
package com.zalroren.base.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that starts each line at the current indent.
 */
public class IndentedPrintWriter extends PrintWriter {

	private static final String STEP = "    ";

	private int indent;

	private boolean lineStart = true;

	public IndentedPrintWriter(Writer writer) {
		super(writer);
	}

	public void incrementIndent() {
		indent++;
	}

	public void decrementIndent() {
		if (indent > 0) {
			indent--;
		}
	}

	/**
	 * Blanks go in just before a line's first character other than CR or LF, so blank lines stay
	 * empty; at level 2 that is 8 blanks.
	 */
	public void write(String text, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			char c = text.charAt(i);
			if (lineStart && c != '\n' && c != '\r') {
				super.write(StringFunctions.replicate(' ', indent * STEP.length()), 0, indent * STEP.length());
				lineStart = false;
			}
			super.write(String.valueOf(c), 0, 1);
			if (c == '\n') {
				lineStart = true;
			}
		}
	}

	public void println() {
		print(System.lineSeparator());
	}

	/**
	 * Prints each line of the text at the current indent.
	 */
	public void printlines(String text) {
		for (String line : text.split("\r?\n")) {
			println(line);
		}
	}
}
