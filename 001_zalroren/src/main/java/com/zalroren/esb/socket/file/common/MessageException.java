/*
 * Checked exception for message errors, with an optional message.
 */
package com.zalroren.esb.socket.file.common;

public class MessageException extends Exception {
    private static final long serialVersionUID = 6208213859926305843L;

    public MessageException() {
    }

    /**
     * @param message
     */
    public MessageException(String message) {
        super(message);
    }

}
