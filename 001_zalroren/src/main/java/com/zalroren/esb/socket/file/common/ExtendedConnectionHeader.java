/*
 * Replaces the binary header with an 85-character text header when ConnectionMessage's
 * character-header option is on. It keeps ConnectionHeader's field storage and setters but
 * overrides length, readFields and writeBytesOn. buildPayload formats the fields in the same order
 * that readFields parses them. The request id has no place in this layout, so a parsed header
 * keeps the default blank id.
 */
package com.zalroren.esb.socket.file.common;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.StringFunctions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The header as fixed-width text: version (11), close connection after request (1), synchronous
 * (1), return code (11), URI (50) and message id (11).
 */
public class ExtendedConnectionHeader extends ConnectionHeader {
    /**
     * 11 + 1 + 1 + 11 + 50 + 11 = 85.
     */
    private static final int EXTENDED_HEADER_LENGTH = 85;

    /**
     * Wide enough for any int, since -2147483648 is exactly 11 characters.
     */
    private static final int NUMBER_LENGTH = 11;

    public ExtendedConnectionHeader() {
        super();
    }

    public ExtendedConnectionHeader(InputStream inputStream) throws TransactionParsingException {
        super(inputStream);
    }

    /**
     * Example: version 2, close false, synchronous true, return code 0 and message id 7 give ten
     * spaces and 2, then 0, 1, ten spaces and 0, the URI, and ten spaces and 7.
     */
    private String buildPayload() {
        StringBuffer payload = new StringBuffer();
        payload.append(StringFunctions.padLeft(String.valueOf(getVersion()), ' ', NUMBER_LENGTH));
        payload.append(isCloseConnectionAfterRequest() ? 1 : 0);
        payload.append(isSynchronous() ? 1 : 0);
        payload.append(StringFunctions.padLeft(String.valueOf(getReturnCode()), ' ', NUMBER_LENGTH));
        payload.append(getUri());
        payload.append(StringFunctions.padLeft(String.valueOf(getMessageId()), ' ', NUMBER_LENGTH));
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
        if (dataInputStream.available() < EXTENDED_HEADER_LENGTH) {
            throw new TransactionParsingException("Not enough bytes received for header");
        }
        byte[] tmp = new byte[NUMBER_LENGTH];
        dataInputStream.readFully(tmp);
        // trim strips the padding before parseInt; a non-numeric field throws
        // NumberFormatException.
        setVersion(Integer.parseInt(new String(tmp).trim()));
        // Only the character '1' means true; any other byte reads as false.
        setCloseConnectionAfterRequest(dataInputStream.readByte() == '1');
        setSynchronous(dataInputStream.readByte() == '1');
        dataInputStream.readFully(tmp);
        setReturnCode(Integer.parseInt(new String(tmp).trim()));
        byte[] uri = new byte[URI_LENGTH];
        dataInputStream.readFully(uri);
        // ISO-8859-1 turns each byte into one char, so EBCDIC URI bytes reach
        // ConnectionMessage.getUri unchanged.
        setUri(new String(uri, StandardCharsets.ISO_8859_1));
        dataInputStream.readFully(tmp);
        setMessageId(Integer.parseInt(new String(tmp).trim()));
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
