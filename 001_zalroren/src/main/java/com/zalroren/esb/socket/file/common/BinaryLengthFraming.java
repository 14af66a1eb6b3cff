/*
 * Frames a message with a 4-byte big-endian int that holds the data length alone, without the
 * prefix. readLength reads the four bytes one at a time and reports what it gathered if the stream
 * ends; writeLength writes the length unchanged.
 */
package com.zalroren.esb.socket.file.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryLengthFraming implements FramingStrategy {

    public BinaryLengthFraming() {
    }

    public int getPrefixLength() {
        return 4;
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
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(tmp));
        len = dataInputStream.readInt();
        // Values below 4 are rejected, so a frame read this way carries at least four data bytes.
        if (len < getPrefixLength()) {
            throw new IncompleteDataException(new StringBuffer("Invalid message length: ").append(String.valueOf(len)).toString());
        }
        return len;

    }

    public void writeLength(DataOutputStream dataOutputStream, int messageLength) throws IOException {
        dataOutputStream.writeInt(messageLength);
    }
}
