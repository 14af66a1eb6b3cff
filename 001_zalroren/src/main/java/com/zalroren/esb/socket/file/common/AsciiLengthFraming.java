package com.zalroren.esb.socket.file.common;

import com.zalroren.base.util.StringFunctions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class AsciiLengthFraming implements FramingStrategy {
    public static final int PREFIX_LENGTH = 11;

    public AsciiLengthFraming() {
    }

    public int getPrefixLength() {
        return PREFIX_LENGTH;
    }

    public int readLength(InputStream inputStream) throws IOException, IncompleteDataException {
        int bytesRead;
        int len;

        byte[] tmp = new byte[getPrefixLength()];
        for (bytesRead = 0; bytesRead < getPrefixLength(); bytesRead++) {
            int read;
            try {
                read = inputStream.read(tmp, bytesRead, 1);
            } catch (InterruptedIOException e) {
                // A timeout after the first byte ends the frame, since the next read would start mid-frame.
                if (bytesRead == 0)
                    throw e;
                throw new IncompleteDataException("Timed out", tmp);
            }
            if (read == -1) {
                throw new IncompleteDataException("Connection lost", tmp);
            }
        }
        len = Integer.parseInt(new String(tmp).trim());
        if (len < getPrefixLength()) {
            throw new IncompleteDataException(new StringBuffer("Invalid message length: ").append(String.valueOf(len)).toString());
        }
        return len - getPrefixLength();

    }

    public void writeLength(DataOutputStream dataOutputStream, int messageLength) throws IOException {
        dataOutputStream.writeBytes(StringFunctions.padLeft(String.valueOf(messageLength + PREFIX_LENGTH), ' ', PREFIX_LENGTH));
    }

}
