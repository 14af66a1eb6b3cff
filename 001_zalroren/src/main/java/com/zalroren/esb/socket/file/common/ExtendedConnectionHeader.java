package com.zalroren.esb.socket.file.common;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.TransactionParsingException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExtendedConnectionHeader extends ConnectionHeader {
    private static final int EXTENDED_HEADER_LENGTH = 66;

    public ExtendedConnectionHeader() {
        super();
    }

    public ExtendedConnectionHeader(InputStream inputStream) throws TransactionParsingException {
        super(inputStream);
    }

    private String buildPayload() {
        StringBuffer payload = new StringBuffer();
        return payload.toString();
    }

    /**
     * @see ConnectionHeader#length()
     */
    public int length() {
        return EXTENDED_HEADER_LENGTH;
    }

    protected void readFields(InputStream inputStream) throws IOException, TransactionParsingException {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        if (dataInputStream.available() < 55) {
            throw new TransactionParsingException("Not enough bytes received for header");
        }
        byte[] tmp = new byte[11];
        dataInputStream.read(tmp);
    }

    /**
     * @see ConnectionHeader#writeBytesOn(ByteArrayOutputStream)
     */
    public void writeBytesOn(ByteArrayOutputStream outputStream) {
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        try {
            dataOutputStream.writeBytes(buildPayload());
            dataOutputStream.flush();
        } catch (IOException ioe) {
            ResSystem.abnormalExit(ioe, "The occurrence of this exception is not considered possible");
        }
    }
}
