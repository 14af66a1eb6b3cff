package com.zalroren.base.message.common;

/**
 * A message of a protocol version that is not understood.
 */
public class VersionMismatchException extends TransactionParsingException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries a fixed message; catch it before TransactionParsingException to tell the two apart.
	 */
	public VersionMismatchException() {
		super("Protocol version mismatch");
	}
}
