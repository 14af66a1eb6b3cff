package com.zalroren.base.message.common;

/**
 * A message that cannot be read from its bytes.
 */
public class TransactionParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller that builds a message from bytes must handle it.
	 */
	public TransactionParsingException(String message) {
		super(message);
	}
}
