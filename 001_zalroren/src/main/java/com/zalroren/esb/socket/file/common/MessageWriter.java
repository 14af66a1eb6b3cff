package com.zalroren.esb.socket.file.common;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output is buffered, and every write flushes, so each message leaves at once.
 */
public class MessageWriter {
    DataOutputStream out;

    public MessageWriter(OutputStream stream) {
        out = new DataOutputStream(new BufferedOutputStream(stream));
    }

    /**
     * @throws IOException
     */
    public void close() throws IOException {
        out.close();
    }

    /**
    * @param message
    * @throws IOException
    */
    public void write(byte[] message) throws IOException {
        out.write(message);
        out.flush();
    }

    /**
     * Don't separate message length as framing
     * @param message
     * @param len
     * @throws IOException
     */
    public void write(byte[] message, int len) throws IOException {
        // Sends the first len bytes with no length prefix. len must not exceed message.length.
        out.write(message, 0, len);
        out.flush();
    }

    /**
     * @param message
     * @param len
     * @param strategy
     * @throws IOException
     */
    public void writeFramed(byte[] message, int len, FramingStrategy strategy) throws IOException {
        // The prefix and the data go into the same buffer and leave in one flush. For example,
        // with AsciiLengthFraming and len 100, 11 prefix bytes and then 100 data bytes are sent.
        strategy.writeLength(out, len);
        out.write(message, 0, len);
        out.flush();
    }

}
