/*
 * Declares how a message length is written before a body and read back from a stream, with a fixed
 * header size.
 */
package com.zalroren.esb.socket.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public interface MessageHeader {

// ***** Public Methods *********************************************************

    public int getHeaderLength();

    /**
     * FixedWidthMessageHeader returns the body length here, after the header bytes have been
     * consumed.
     */
    public int readMessageLength(InputStream input) throws IOException, PartialReadException;

    public void writeMessageLength(DataOutputStream output, int messageLength) throws IOException;

}
