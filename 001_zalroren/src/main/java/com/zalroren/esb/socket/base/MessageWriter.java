/*
 * Sends byte arrays over a buffered data stream, optionally preceded by a MessageHeader length,
 * and flushes after every write.
 */
package com.zalroren.esb.socket.base;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MessageWriter {

    DataOutputStream output = null;

    public MessageWriter(OutputStream anOutputStream) {
        // Buffering keeps header and body in memory until the single flush at the end of each
        // write method.
        output = new DataOutputStream(new BufferedOutputStream(anOutputStream));
    }


    public void close() throws IOException {
        output.close();
    }


    public void write(byte[] theData) throws IOException {
        output.write(theData);
        output.flush();
    }


    /**
     * Sends only the first theDataLength bytes of theData.
     */
    public void write(byte[] theData, int theDataLength) throws IOException {
        output.write(theData, 0, theDataLength);
        output.flush();
    }


    /**
     * The header gets the body length, and the body bytes follow in the same buffer before one
     * flush.
     */
    public void writeWithHeader(byte[] theData, int theDataLength, MessageHeader aHeader) throws IOException {
        aHeader.writeMessageLength(output, theDataLength);
        output.write(theData, 0, theDataLength);
        output.flush();
    }
}
