package com.zalroren.base.message.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A message: a header followed by its data. Subclasses say how each part is made, read and
 * written.
 */
public abstract class Message {

	private HeaderInterface header;

	public Message() {
		// Subclass methods run from this constructor, before the subclass's own field
		// initializers.
		header = defaultHeader();
		initializeMessageData();
	}

	/**
	 * Reads a message from its bytes: the header first when hasHeader, then the data.
	 */
	public Message(byte[] bytes, boolean hasHeader) throws TransactionParsingException {
		InputStream input = new ByteArrayInputStream(bytes);
		// Without a header, the data starts at the first byte and a default header is used.
		header = hasHeader ? createHeaderFromStream(input) : defaultHeader();
		// The data is read from where the header stopped.
		readDataFromStream(input);
	}

	public HeaderInterface getHeader() {
		return header;
	}

	/**
	 * @return the header's bytes followed by the data's.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Header bytes come first, in the same order the byte constructor reads them.
		header.writeBytesOn(bytes);
		writeDataOnStream(bytes);
		return bytes.toByteArray();
	}

	public abstract HeaderInterface createHeaderFromStream(InputStream input) throws TransactionParsingException;

	public abstract HeaderInterface defaultHeader();

	protected abstract void initializeMessageData();

	public abstract void readDataFromStream(InputStream input) throws TransactionParsingException;

	public abstract void writeDataOnStream(ByteArrayOutputStream output);

	/**
	 * @return the largest number of data bytes read from a stream.
	 */
	public abstract int getMaximumSize();

	public abstract int length();

	public abstract String getByteEncoding();
}
