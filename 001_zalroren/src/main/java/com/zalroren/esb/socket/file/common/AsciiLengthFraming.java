/*
 * Frames a message with an 11-character decimal length prefix whose value counts the prefix as
 * well as the data. readLength reads the prefix one byte at a time, rejects values under 11 and
 * returns the data length alone. writeLength adds 11 before writing.
 */
package com.zalroren.esb.socket.file.common;

import com.zalroren.base.util.StringFunctions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            if (inputStream.read(tmp, bytesRead, 1) == -1) {
                throw new IncompleteDataException("Connection lost", tmp);
            }
        }
        // Example: a prefix of nine spaces then 36 parses to 36, so 25 data bytes follow.
        // Non-numeric text throws NumberFormatException.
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
