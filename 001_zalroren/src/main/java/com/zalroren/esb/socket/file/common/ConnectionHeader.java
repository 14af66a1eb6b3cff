/*
 * Holds the fixed binary header that precedes each connection message and converts it to and from
 * bytes. readFields, called from the stream constructor, fills the fields in the same order that
 * writeBytesOn emits them: version int, 8-byte request id, close flag, synchronous flag,
 * return-code int, 50-byte URI and message-id int. The setters for the two string fields fit them
 * to their field width, so the written header keeps its length. ExtendedConnectionHeader overrides
 * reading, writing and length for a text layout.
 */
package com.zalroren.esb.socket.file.common;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.Header;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.IndentedPrintWriter;
import com.zalroren.base.util.StringFunctions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class ConnectionHeader extends Header {
    private int version = 0;
    private String requestId = "        ";
    private boolean closeConnectionAfterRequest = false;
    private boolean synchronous = true;
    private int returnCode = 0;
    /**
     * Fifty blanks keep the URI at its field width before setUri is ever called.
     */
    private String uri = StringFunctions.blanks(50);
    private int messageId = 0;

    /**
     * 4 + 8 + 1 + 1 + 4 + 50 + 4 = 72, the byte count of the layout written by writeBytesOn.
     */
    public static final int HEADER_LENGTH = 72;

    public static final int REQUEST_ID_LENGTH = 8;
    public static final int URI_LENGTH = 50;
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int THREE_VALUE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int FIVE_VALUE = 5;
    public static final int SIX_VALUE = 6;
    public static final int SEVEN_VALUE = 7;
    public static final int EIGHT_VALUE = 8;
    public static final int NINE_VALUE = 9;
    public static final int TEN_VALUE = 10;

    /**
     * Create a ConnectionHeader
     */
    public ConnectionHeader() {
        // A newly built header reports version 2, not the 0 from the field initializer.
        version = TWO_VALUE;
    }

    /**
     * Constructs a ConnectionHeader from the provided stream.
     * @param inputStream
     * @throws TransactionParsingException
     */
    public ConnectionHeader(InputStream inputStream) throws TransactionParsingException {
        super(inputStream);
        try {
            // Runs in the body, after this class's field initializers, so they cannot reset the
            // parsed values. On an ExtendedConnectionHeader this call reaches the subclass
            // override.
            readFields(inputStream);
        } catch (IOException ioe) {
            ResSystem.getLog().reportException(ioe, "While trying to create a ConnectionHeader from a stream");
            throw new TransactionParsingException(ioe.getMessage());
        }
    }

    /**
     * Gets the closeConnectionAfterRequest
     * @return the closeConnectionAfterRequest
     */
    public boolean isCloseConnectionAfterRequest() {
        return closeConnectionAfterRequest;
    }

    /**
     * Gets the messageId
     * @return the messageId
     */
    public int getMessageId() {
        return messageId;
    }

    /**
     * Gets the uri
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * Gets the returnCode
     * @return the returnCode
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Gets the synchronous
     * @return the synchronous
     */
    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Gets the version
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Gets the requestID
     * @return the requestID
     */
    public String getRequestId() {
        return requestId;
    }

    public int length() {
        return HEADER_LENGTH;
    }

    /**
     * Sets the closeConnectionAfterRequest
     * @param closeConnectionAfterRequest The closeConnectionAfterRequest to set
     */
    public void setCloseConnectionAfterRequest(boolean closeConnectionAfterRequest) {
        this.closeConnectionAfterRequest = closeConnectionAfterRequest;
    }

    protected void readFields(InputStream inputStream) throws IOException, TransactionParsingException {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        // Rejects a stream reporting fewer than 72 available bytes before any field is read, so a
        // short header fails with this message rather than part-way through the reads.
        if (dataInputStream.available() < HEADER_LENGTH) {
            throw new TransactionParsingException("Not enough bytes received for header");
        }
        this.version = dataInputStream.readInt();
        this.requestId = readString(dataInputStream, REQUEST_ID_LENGTH);
        // readBoolean treats any nonzero byte as true.
        this.closeConnectionAfterRequest = dataInputStream.readBoolean();
        this.synchronous = dataInputStream.readBoolean();
        this.returnCode = dataInputStream.readInt();
        this.uri = readString(dataInputStream, URI_LENGTH);
        this.messageId = dataInputStream.readInt();
    }

    /**
     * Sets the messageId
     * @param messageId the messageId to set
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Sets the uri
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        // StringFunctions.left with width 50 keeps the stored URI at the width that writeBytesOn
        // relies on for the 72-byte layout.
        this.uri = StringFunctions.left(uri, URI_LENGTH);
    }

    /**
     * Sets the returnCode
     * @param returnCode the returnCode to set
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Sets the synchronous
     * @param synchronous the synchronous to set
     */
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * Sets the version
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Sets the requestID
     * @param requestID the requestID to set
     */
    public void setRequestId(String requestID) {
        this.requestId = StringFunctions.left(requestID, REQUEST_ID_LENGTH);
    }

    /**
     * Builds an indented, multi-line listing of every field between braces.
     */
    public String toString() {
        StringWriter stringWriter = new StringWriter();
        IndentedPrintWriter indentedPrintWriter = new IndentedPrintWriter(stringWriter);

        indentedPrintWriter.print(this.getClass().getName());
        indentedPrintWriter.println("{");
        indentedPrintWriter.incrementIndent();

        //NOTE: Print out each instance variable of this class
        indentedPrintWriter.println(new StringBuffer("version : ").append(this.version).toString());
        indentedPrintWriter.println(new StringBuffer("requestID : ").append(this.requestId).toString());
        indentedPrintWriter.println(new StringBuffer("closeConnectionAfterRequest : ").append(this.closeConnectionAfterRequest).toString());
        indentedPrintWriter.println(new StringBuffer("synchronous : ").append(this.synchronous).toString());
        indentedPrintWriter.println(new StringBuffer("returnCode : ").append(this.returnCode).toString());
        indentedPrintWriter.println(new StringBuffer("uri : ").append(this.uri).toString());
        indentedPrintWriter.println(new StringBuffer("messageID : ").append(this.messageId).toString());

        indentedPrintWriter.decrementIndent();
        indentedPrintWriter.print("}");

        return stringWriter.toString();
    }

    public void writeBytesOn(ByteArrayOutputStream outputStream) {
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        try {
            dataOutputStream.writeInt(this.version);
            // writeBytes emits one byte per char, its low eight bits, so the request id and URI
            // take exactly as many bytes as they have characters.
            dataOutputStream.writeBytes(this.requestId);
            dataOutputStream.writeBoolean(this.closeConnectionAfterRequest);
            dataOutputStream.writeBoolean(this.synchronous);
            dataOutputStream.writeInt(this.returnCode);
            dataOutputStream.writeBytes(this.uri);
            dataOutputStream.writeInt(this.messageId);
            dataOutputStream.flush();
        } catch (IOException ioe) {
            // A DataOutputStream over a ByteArrayOutputStream does not raise IOException on write;
            // abnormalExit covers the branch anyway.
            ResSystem.abnormalExit(ioe, "The occurrence of this exception is not considered possible");
        }
    }

}
