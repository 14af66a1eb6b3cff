/*
 * Signals that a frame ended or timed out before its length prefix or data was fully read, and can
 * carry the bytes received so far.
 */
package com.zalroren.esb.socket.file.common;

public class IncompleteDataException extends Exception {
    private static final long serialVersionUID = -9064572809082482117L;

    /**
     * Null when built without data; the framing strategies pass their whole prefix buffer,
     * including any unfilled zero bytes.
     */
    private byte[] partialData;

    public IncompleteDataException() {
    }

    public IncompleteDataException(String message) {
        super(message);
    }

    public IncompleteDataException(String message, byte[] partialData) {
        super(message);
        setPartialData(partialData);
    }

    public byte[] getPartialData() {
        return partialData;
    }

    private void setPartialData(byte[] partialData) {
        this.partialData = partialData;
    }

}
