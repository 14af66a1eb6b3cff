package com.zalroren.esb.socket.base;

/**
 * Checked exception for connection failures; it carries a message but no cause.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 6208213859926305843L;

	/**
	 * Creates the exception without a message.
	 */
	public ConnectionException() {
		super();
	}

	/**
	 * Creates the exception with the given message.
	 * 
	 * @param msg java.lang.String
	 */
	public ConnectionException(String msg) {
		super(msg);
	}
}
