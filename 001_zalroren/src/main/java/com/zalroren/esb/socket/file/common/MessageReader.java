package com.zalroren.esb.socket.file.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;

/**
 * Reads length-prefixed frames, or fixed byte counts, from one stream.
 */
public class MessageReader {
    PushbackInputStream stream;

    public MessageReader(InputStream stream) {
        // A byte read to see whether a frame has begun is pushed back for its length.
        this.stream = new PushbackInputStream(stream);
    }

    public void close() throws IOException {
        stream.close();
    }

    /**
     * Returns only the data, without the prefix.
     */
    public byte[] readFrame(FramingStrategy strategy) throws IOException, IncompleteDataException {
        // A timeout before a frame's first byte is left to the caller, as an idle wait. Once the
        // frame has begun, a timeout ends it, since the next read would start mid-frame.
        int first = stream.read();
        // At end of stream nothing is pushed back, so readLength hits end of stream and reports
        // the connection as lost.
        if (first != -1)
            stream.unread(first);
        int len;
        try {
            len = strategy.readLength(stream);
        } catch (InterruptedIOException e) {
            throw new IncompleteDataException("Timed out within the length of the Data");
        }
        return readFully(len);

    }

    public byte[] readBytes(int length) throws IOException, IncompleteDataException {
        int len = length;
        return readFully(len);

    }

    private byte[] readFully(int len) throws IOException, IncompleteDataException {
        final int chunkSize = 8192;
        // The initial buffer is capped at 8192 bytes, so a large declared length is not allocated
        // up front. A length of 0 or less returns an empty array.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, chunkSize));
        byte[] chunk = new byte[chunkSize];
        int bytesRead = 0;

        while (bytesRead < len) {
            int n;
            try {
                n = stream.read(chunk, 0, Math.min(chunk.length, len - bytesRead));
            } catch (InterruptedIOException e) {
                // The bytes received so far travel with the exception.
                throw new IncompleteDataException(new StringBuffer("Timed out after ").append(bytesRead).append(" bytes of the Data. Expecting ").append(String.valueOf(len)).toString(), buffer.toByteArray());
            }
            if (n == -1) {
                throw new IncompleteDataException(new StringBuffer("Could only read ").append(bytesRead).append(" bytes of the Data. Expecting ").append(String.valueOf(len)).toString(), buffer.toByteArray());
            }
            buffer.write(chunk, 0, n);
            bytesRead += n;
        }

        return buffer.toByteArray();
    }

}
