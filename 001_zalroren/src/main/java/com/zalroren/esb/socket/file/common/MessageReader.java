package com.zalroren.esb.socket.file.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class MessageReader {
    InputStream stream;

    public MessageReader(InputStream stream) {
        this.stream = stream;
    }

    public void close() throws IOException {
        stream.close();
    }

    public byte[] readFrame(FramingStrategy strategy) throws IOException, IncompleteDataException {
        int len = strategy.readLength(stream);
        return readFully(len);

    }

    public byte[] readBytes(int length) throws IOException, IncompleteDataException {
        int len = length;
        return readFully(len);

    }

    private byte[] readFully(int len) throws IOException, IncompleteDataException {
        final int chunkSize = 8192;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, chunkSize));
        byte[] chunk = new byte[chunkSize];
        int bytesRead = 0;

        while (bytesRead < len) {
            int n;
            try {
                n = stream.read(chunk, 0, Math.min(chunk.length, len - bytesRead));
            } catch (InterruptedIOException e) {
                // A timeout part way through a frame ends it, since the next read would start mid-frame.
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
