/*
 * Checked exception for connection failures, with an optional message.
 */
package com.zalroren.esb.socket.file.common;

public class ConnectionException extends Exception {
    private static final long serialVersionUID = -3466787243095254480L;

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }

}
