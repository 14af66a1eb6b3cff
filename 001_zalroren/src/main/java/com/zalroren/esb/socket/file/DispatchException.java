/*
 * Checked exception for dispatch failures, carrying a message.
 */
package com.zalroren.esb.socket.file;

public class DispatchException extends Exception {
	private static final long serialVersionUID = 7042515579140658487L;

	public DispatchException(String message) {
        super(message);
    }
}
