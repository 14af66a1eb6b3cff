package com.zalroren.base.message.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A message header of fixed fields. A subclass reads its fields itself, in readFields, after the
 * stream constructor.
 */
public abstract class Header implements HeaderInterface {

	public Header() {
	}

	/**
	 * Reads nothing; the subclass calls readFields once its own fields exist.
	 */
	public Header(InputStream input) throws TransactionParsingException {
	}

	protected abstract void readFields(InputStream input) throws IOException, TransactionParsingException;

	/**
	 * Reads a fixed-width text field of exactly the number of bytes.
	 */
	protected String readString(DataInputStream input, int length) throws IOException {
		byte[] bytes = new byte[length];
		// Throws EOFException when fewer than length bytes remain.
		input.readFully(bytes);
		// ISO-8859-1 maps each byte to one char, so the string length equals the field width.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
