package com.zalroren.esb.socket.base;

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


/**
 * Message made of a connection header and a byte-based body. The header layout, binary or text, is
 * chosen by one setting shared by all instances.
 */
public class ConnectionMessage extends Message {

	ByteBasedMessageData messageData;

	private boolean ebcdicEncoded;

	/**
	 * Read once from configuration when the class loads; it defaults to the binary header.
	 */
	private static boolean usesCharacterHeader =
		ResSystem.getConfig().getBooleanProperty(
			"Server Connection",
			"usesCharacterHeader",
			false);

	/**
	 * Creates an empty message.
	 */
	public ConnectionMessage() {
		super();
	}

	public ConnectionMessage(byte[] bytes, boolean ebcdic)
		throws TransactionParsingException {
		super(bytes, ebcdic);
	}

	/**
	 * Method createHeaderFromStream.
	 * @return HeaderInterface
	 */
	public HeaderInterface createHeaderFromStream(InputStream input)
		throws TransactionParsingException {
		// Both header types extend ConnectionHeader, so the casts in the accessors below work with
		// either layout.
		if (isUsingCharacterHeader()) {
			return new CharacterHeader(input);
		} else {
			return new ConnectionHeader(input);
		}

	}

	public HeaderInterface defaultHeader() {
		if (isUsingCharacterHeader()) {
			return new CharacterHeader();
		} else {
			return new ConnectionHeader();
		}

	}

	/**
	 * Method getByteEncoding.
	 * @return String
	 */
	public String getByteEncoding() {
		// The platform default charset, so the reported encoding can differ between hosts.
		return java.nio.charset.Charset.defaultCharset().name();
	}

	/**
	* Returns the closeConnectionAfterRequest.
	* @return boolean
	*/
	public boolean isCloseConnectionAfterRequest() {
		return ((ConnectionHeader) getHeader())
			.isCloseConnectionAfterRequest();
	}

	/**
	 * @see com.zalroren.base.message.common.Message#getMaximumSize()
	 */
	public int getMaximumSize() {
		// No size limit is set for this message type.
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
	* Returns the messageId.
	* @return int
	*/
	public int getMessageId() {
		return ((ConnectionHeader) getHeader()).getMessageId();
	}
	/**
	* Returns the uri.
	* @return String
	*/
	public String getUri() {

		// When EBCDIC, the header holds the raw EBCDIC bytes as ISO-8859-1 chars, one per byte.
		// Encoding with ISO-8859-1 recovers those bytes exactly before conversion.
		String givenUri = ((ConnectionHeader) getHeader()).getUri();

		if (ebcdicEncoded) {

			// The converted bytes become a String in the platform default charset.
			return new String(
				AsciiEbcdicConverter.ebcdicToAscii(givenUri.getBytes(StandardCharsets.ISO_8859_1)));
		} else {
			return givenUri;
		}

	}

	/**
	* Returns the returnCode.
	* @return int
	*/
	public int getReturnCode() {
		return ((ConnectionHeader) getHeader()).getReturnCode();
	}

	/**
	* Returns the synchronous.
	* @return boolean
	*/
	public boolean isSynchronous() {
		return ((ConnectionHeader) getHeader()).isSynchronous();
	}

	public int getVersion() {
		return ((ConnectionHeader) getHeader()).getVersion();
	}

	/**
	 * Returns the requestId.
	 * @return String
	 */
	public String getRequestId() {
		return ((ConnectionHeader) getHeader()).getRequestId();
	}

	/**
	 * Creates an empty body bound to this message.
	 */
	protected void initializeMessageData() {
		messageData = new ByteBasedMessageData(this);
	}

	/**
	 * Returns the ebcdicEncoded.
	 * @return boolean
	 */
	public boolean isEbcdicEncoded() {
		return ebcdicEncoded;
	}

	/**
	 * Returns the usesCharacterHeader.
	 * @return boolean
	 */
	public boolean isUsingCharacterHeader() {
		// A static value, the same for every instance.
		return usesCharacterHeader;
	}

	/**
	 * Method length.
	 * @return int
	 */
	public int length() {
		// Body length plus header length: 72 for the binary header or 85 for the text one.
		return getMessageData().length() + getHeader().length();
	}

	/**
	 * Method readDataFromStream.
	 * @param str InputStream*/

	public void readDataFromStream(InputStream str)
		throws TransactionParsingException {
		try {

			// An IOException is logged and rethrown as a parsing exception, keeping only its
			// message.
			messageData = new ByteBasedMessageData(str, this);

		} catch (IOException e) {

			ResSystem.getLog().reportException(
				e,
				"While trying to create a ConnectionMessage from a stream");

			throw new TransactionParsingException(e.getMessage());
		}

	}

	/**
	 * Sets the closeConnectionAfterRequest.
	 * @param closeConnectionAfterRequest The closeConnectionAfterRequest to set
	 */
	public void setCloseConnectionAfterRequest(
		boolean closeConnectionAfterRequest) {
		((ConnectionHeader) getHeader()).setCloseConnectionAfterRequest(
			closeConnectionAfterRequest);
	}

	/**
	 * Sets the ebcdicEncoded.
	 * @param ebcdicEncoded The ebcdicEncoded to set
	 */
	public void setEbcdicEncoded(boolean ebcdicEncoded) {
		this.ebcdicEncoded = ebcdicEncoded;
	}

	public void setVersion(int version) {
		((ConnectionHeader) getHeader()).setVersion(version);
	}

	/**
	 * Sets the requestId.
	 * @param requestId The requestId to set
	 */
	public void setRequestId(String requestId) {
		((ConnectionHeader) getHeader()).setRequestId(requestId);
	}

	/**
	 * Sets the messageId.
	 * @param messageId The messageId to set
	 */
	public void setMessageId(int messageId) {
		((ConnectionHeader) getHeader()).setMessageId(messageId);
	}

	/**
	 * Sets the uri.
	 * @param uri The uri to set
	 */
	public void setUri(String uri) {

		// ASCII text is passed on unchanged. With EBCDIC, the converted bytes are wrapped as
		// ISO-8859-1 chars, so the header's writeBytes, which keeps each char's low byte, sends
		// exactly those bytes.
		String uriToUse = uri;

		if (ebcdicEncoded) {

			// Padded before converting, so the blanks are EBCDIC too.
			uriToUse =
				new String(AsciiEbcdicConverter.asciiToEbcdic(StringFunctions.left(uri,
					ConnectionHeader.URI_LENGTH).getBytes()), StandardCharsets.ISO_8859_1);

		}

		((ConnectionHeader) getHeader()).setUri(uriToUse);
	}

	/**
	 * Sets the returnCode.
	 * @param returnCode The returnCode to set
	 */
	public void setReturnCode(int returnCode) {
		((ConnectionHeader) getHeader()).setReturnCode(returnCode);
	}

	/**
	 * Sets the synchronous.
	 * @param synchronous The synchronous to set
	 */
	public void setSynchronous(boolean synchronous) {
		((ConnectionHeader) getHeader()).setSynchronous(synchronous);
	}

	/**
	 * Sets the usesCharacterHeader.
	 * @param usesCharacterHeader The usesCharacterHeader to set
	 */
	void setUsingCharacterHeader(boolean usesCharacterHeader) {
		// The field is static, so this changes which header type every instance creates from then
		// on.
		ConnectionMessage.usesCharacterHeader = usesCharacterHeader;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringWriter retVal = new StringWriter();
		IndentedPrintWriter writer = new IndentedPrintWriter(retVal);
		writer.print(this.getClass().getName());
		writer.println(" {");
		writer.incrementIndent();
		writer.printlines(getHeader().toString());
		writer.println();
		writer.printlines(getMessageData().toString());
		writer.println();
		writer.decrementIndent();
		writer.print("}");
		return retVal.toString();
	}

	/**
	 * Method writeDataOnStream.
	 * @param str ByteArrayOutputStream*/

	public void writeDataOnStream(ByteArrayOutputStream str) {
		// Writes only the body bytes.
		messageData.writeBytesOn(str);
	}
}
