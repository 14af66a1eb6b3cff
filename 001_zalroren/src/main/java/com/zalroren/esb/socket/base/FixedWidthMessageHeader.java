package com.zalroren.esb.socket.base;

import com.zalroren.base.util.StringFunctions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

// FixedWidthMessageHeader assumes the length of the whole message (not just the part after the length)
// is encoded in the first 11 bytes of the message

public class FixedWidthMessageHeader implements MessageHeader {

// ***** Public Methods *********************************************************

    public int getHeaderLength() {
        // The header is 11 ASCII characters holding the total message length, header included.
        return 11;
    }

    public int readMessageLength(InputStream input) throws IOException, PartialReadException {
        byte[] numberBytes = new byte[getHeaderLength()];
        int value = 0;
        int listener;
        for (int i = 0; i < getHeaderLength(); i++) {
            // Reads one byte at a time, so a short read cannot leave a gap. End of stream part way
            // through throws with the bytes read so far.
            listener = input.read(numberBytes, i, 1);
            if (listener == -1) {
                throw new PartialReadException("Connection lost", numberBytes);
            }
        }
        value = Integer.parseInt(new String(numberBytes).trim());
        if (value < getHeaderLength())
            throw new PartialReadException("Invalid message length: " + String.valueOf(value));
        // The header counts itself. For example, "         50" gives 50 - 11 = 39 body bytes. A
        // value under 11 is rejected.
        return value - getHeaderLength();
    }

    public void writeMessageLength(DataOutputStream output, int messageLength) throws IOException {
        // The length counts the 11 characters themselves; padded on the left with spaces.
        output.writeBytes(StringFunctions.padLeft(String.valueOf(messageLength + getHeaderLength()), ' ', 11));
    }

}
