package com.zalroren.esb.socket.base;

/**
 * This exception is thrown when sending a request or receiving its
 * response fails.
 */
public class SendReceiveException extends Exception {

    /**
     * SynchronousClient.sendRequest wraps any send or receive failure in this, keeping only the
     * message text.
     */
    private static final long serialVersionUID = 5314429101994786780L;

    /**
     * Creates the exception without a message.
     */
    public SendReceiveException() {
    super();
}
    /**
     * Creates the exception with the given message.
     * @param s java.lang.String
     */
    public SendReceiveException(String s) {
    super(s);
}
}
