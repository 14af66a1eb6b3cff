/*
 * Wraps a connection-level message: a header of either kind plus a byte-based body held in
 * messageData. A static flag, read once from the Server Connection configuration, picks the header
 * class for every instance: ExtendedConnectionHeader when usesCharacterHeader is true and
 * ConnectionHeader otherwise. Both kinds are read through ConnectionHeader casts, which works
 * because the text header extends the binary one. When ebcdicEncoded is set, setUri stores the URI
 * as EBCDIC and getUri converts it back, so callers work with ASCII text.
 */
package com.zalroren.esb.socket.file.common;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.ByteBasedMessageData;
import com.zalroren.base.message.common.HeaderInterface;
import com.zalroren.base.message.common.Message;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.AsciiEbcdicConverter;
import com.zalroren.base.util.IndentedPrintWriter;
import com.zalroren.base.util.StringFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;


public class ConnectionMessage extends Message {
    /**
     * Null until initializeMessageData or readDataFromStream runs; length, toString and
     * writeDataOnStream dereference it.
     */
    ByteBasedMessageData messageData;
    /**
     * Defaults to false and no constructor sets it, so the EBCDIC conversion in getUri and setUri
     * happens only after setEbcdicEncoded(true).
     */
    private boolean ebcdicEncoded;
    /**
     * Static, so it is shared by all instances and read once when the class loads;
     * setUsesCharacterHeader changes it for every message built afterward.
     */
    private static boolean usesCharacterHeader = ResSystem.getConfig().getBooleanProperty("Server Connection", "usesCharacterHeader", false);

    /**
     * Creates an empty ConnectionMessage
     */
    public ConnectionMessage() {
    }

    /**
     * Constructor for ConnectionMessage. Constructs this
     * message from the specified byte array.
     */
    public ConnectionMessage(byte[] bytes, boolean hasHeader) throws TransactionParsingException {
        super(bytes, hasHeader);
    }

    /**
     * Method createHeaderFromStream.
     * Constructs a ConnectionHeader, given the specified <code>inputStream</code>
     */
    public HeaderInterface createHeaderFromStream(InputStream inputStream) throws TransactionParsingException {
        // The header is 85 characters of text when the flag is set and 72 binary bytes otherwise.
        if (usesCharacterHeader()) {
            return new ExtendedConnectionHeader(inputStream);
        } else {
            return new ConnectionHeader(inputStream);
        }
    }

    /**
      * Method defaultHeader.
      * Returns an empty ConnectionHeader
      */
    public HeaderInterface defaultHeader() {
        if (usesCharacterHeader()) {
            return new ExtendedConnectionHeader();
        } else {
            return new ConnectionHeader();
        }
    }

    /**
     * Method getByteEncoding.
     * @return String
     */
    public String getByteEncoding() {
        // Reports the JVM's default charset name, so the result can differ between hosts.
        return java.nio.charset.Charset.defaultCharset().name();
    }

    /**
     * Method isCloseConnectionAfterRequest.
     * @return boolean
     */
    public boolean isCloseConnectionAfterRequest() {
        return ((ConnectionHeader) getHeader()).isCloseConnectionAfterRequest();
    }

    /**
     * Method getMaximumSize.
     * @return int
     */
    public int getMaximumSize() {
        // This class imposes no size limit of its own.
        return Integer.MAX_VALUE;
    }

    /**
     * Method getMessageData.
     * @return ByteBasedMessageData
     */
    public ByteBasedMessageData getMessageData() {
        return messageData;
    }

    /**
     * Method getMessageId.
     * @return int
     */
    public int getMessageId() {
        return ((ConnectionHeader) getHeader()).getMessageId();
    }

    /**
     * Method getUri.
     * @return String
     */
    public String getUri() {
        String uri = ((ConnectionHeader) getHeader()).getUri();

        if (ebcdicEncoded) {
            // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, recovering
            // the raw EBCDIC bytes that setUri stored. The converted bytes are then decoded with
            // the default charset.
            return new String(AsciiEbcdicConverter.ebcdicToAscii(uri.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return uri;
    }

    public int getReturnCode() {
        return ((ConnectionHeader) getHeader()).getReturnCode();
    }

    /**
     * Method isSynchronous.
     * @return boolean
     */
    public boolean isSynchronous() {
        return ((ConnectionHeader) getHeader()).isSynchronous();
    }

    /**
     * Method getVersion.
     * @return int
     */
    public int getVersion() {
        return ((ConnectionHeader) getHeader()).getVersion();
    }

    /**
     * Method getRequestId.
     * @return String
     */
    public String getRequestId() {
        return ((ConnectionHeader) getHeader()).getRequestId();
    }

    /**
     * Method initializeMessageData.
     */
    protected void initializeMessageData() {
        messageData = new ByteBasedMessageData(this);
    }

    /**
     * @return boolean
     */
    public boolean isEbcdicEncoded() {
        return ebcdicEncoded;
    }

    /**
     * Method usesCharacterHeader.
     * @return boolean
     */
    public boolean usesCharacterHeader() {
        return usesCharacterHeader;
    }

    /**
     * Method length.
     * @return int
     */
    public int length() {
        final ByteBasedMessageData messageData = getMessageData();

        // Example: a 100-byte body gives 172 with the binary header and 185 with the character
        // header.
        return messageData.length() + getHeader().length();
    }

    /**
     * Method readDataFromStream.
     * @param inputStream
     * @throws TransactionParsingException
     */
    public void readDataFromStream(InputStream inputStream) throws TransactionParsingException {
        try {
            // ByteBasedMessageData consumes the stream; an I/O failure is logged and turned into
            // TransactionParsingException.
            messageData = new ByteBasedMessageData(inputStream, this);
        } catch (IOException ioe) {
            ResSystem.getLog().reportException(ioe, "While trying to create a ConnectionMessage from a stream");
            throw new TransactionParsingException(ioe.getMessage());
        }
    }

    /**
     * Method setCloseConnectionAfterRequest.
     * @param flag
     */
    public void setCloseConnectionAfterRequest(boolean flag) {
        ((ConnectionHeader) getHeader()).setCloseConnectionAfterRequest(flag);
    }

    public void setEbcdicEncoded(boolean isEbcdicEncoded) {
        this.ebcdicEncoded = isEbcdicEncoded;
    }

    /**
     * Method setVersion.
     * @param version
     */
    public void setVersion(int version) {
        ((ConnectionHeader) getHeader()).setVersion(version);
    }

    /**
     * Method setRequestId.
     * @param requestId
     */
    public void setRequestId(String requestId) {
        ((ConnectionHeader) getHeader()).setRequestId(requestId);
    }

    /**
     * Method setMessageId.
     * @param messageId
     */
    public void setMessageId(int messageId) {
        ((ConnectionHeader) getHeader()).setMessageId(messageId);
    }

    /**
     * Method setUri.
     * @param uri
     */
    public void setUri(String uri) {
        // Without EBCDIC encoding the text goes to the header unchanged, and
        // ConnectionHeader.setUri applies the 50-character width there.
        String uriParam = uri;

        if (ebcdicEncoded) {
            // Padded before converting, so the blanks are EBCDIC too.
            uriParam = new String(AsciiEbcdicConverter.asciiToEbcdic(StringFunctions.left(uri,
                ConnectionHeader.URI_LENGTH).getBytes()), StandardCharsets.ISO_8859_1);
        }
        ((ConnectionHeader) getHeader()).setUri(uriParam);
    }

    /**
     * Method setReturnCode.
     * @param returnCode
     */
    public void setReturnCode(int returnCode) {
        ((ConnectionHeader) getHeader()).setReturnCode(returnCode);
    }

    /**
     * Method setSynchronous.
     * @param synchronous
     */
    public void setSynchronous(boolean synchronous) {
        ((ConnectionHeader) getHeader()).setSynchronous(synchronous);
    }

    /**
     * Package-private and static: changing it switches which header class every later
     * createHeaderFromStream and defaultHeader call builds.
     */
    void setUsesCharacterHeader(boolean b) {
        usesCharacterHeader = b;
    }

    /**
     * Method toString.
     * @return String
     */
    public String toString() {
        StringWriter stringWriter = new StringWriter();
        IndentedPrintWriter indentedPrintWriter = new IndentedPrintWriter(stringWriter);

        indentedPrintWriter.print(this.getClass().getName());
        indentedPrintWriter.println(" {");
        indentedPrintWriter.incrementIndent();
        // printlines keeps the header's and the body's own multi-line dumps indented inside the
        // braces.
        indentedPrintWriter.printlines(getHeader().toString());
        indentedPrintWriter.println();
        indentedPrintWriter.printlines(getMessageData().toString());
        indentedPrintWriter.println();
        indentedPrintWriter.decrementIndent();
        indentedPrintWriter.print("}");

        return stringWriter.toString();
    }

    /**
     * Method writeDataOnStream
     * @param stream
     */
    public void writeDataOnStream(ByteArrayOutputStream stream) {
        // Writes only the body bytes, not the header.
        messageData.writeBytesOn(stream);
    }
}
