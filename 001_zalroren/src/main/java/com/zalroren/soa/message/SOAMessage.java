package com.zalroren.soa.message;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.RequesterLocale;
import com.zalroren.soa.message.castormodels.base.SoaErrors;
import com.zalroren.soa.message.castormodels.base.SoaHeader;
import com.zalroren.soa.message.castormodels.base.SoaMessage;
import com.zalroren.soa.message.castormodels.base.StatusMessage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * SOAMessage encapsulates Service Oriented Architecture content.  It contains a
 * Header section with routing, status and error information, and a payload section
 * with the business information.
 * <p>
 * All SOAMessage subclasses can be marshalled to and unmarshalled from a String.  Use
 * isSynchronous() to determine if a message should be sent via send() or sendReceive().
 * <p>
 * The payload may be Zipped or Encrypted.
 *
 * @see com.zalroren.soa.message.SOAMQMessage
 * @see com.zalroren.soa.message.SOAMessageLibrary
 * @see com.zalroren.soa.message.SOAException
 * @see com.zalroren.soa.message.castormodels.base.SoaMessage
 * @see com.zalroren.soa.message.castormodels.base.SoaHeader
 * @see com.zalroren.soa.message.castormodels.base.SoaErrors
 * @see com.zalroren.soa.message.castormodels.base.StatusMessage
 *
 */
public abstract class SOAMessage {
	private SoaMessage soaMessage = null;

	/*
	 * Whether the message is formatted as castor/xml or as a special delimited object.
	 * Read from "PayloadType" of section "Business Domain"; "Object" selects the delimited form.
	 */
	protected String payloadType = ResSystem.getConfig().getProperty( "Business Domain", "PayloadType", "Xml");

	/**
	 * Fields are read back with StringTokenizer, which treats each '~' as a delimiter on its own
	 * and skips empty fields. So header values must not contain '~' and must not be empty.
	 */
	public static final String FIELD_SEPARATOR = "~~";
	/**
	 * unmarshalLegacy splits the header from the payload at the first "^^", so header fields must
	 * not contain "^^".
	 */
	public static final String PAYLOAD_SEPARATOR = "^^";

	public static final String ERROR_MARKER = "SOA_ERROR";

	/**
	 * A header is created here, so getSoaHeader() is non-null for a newly built message. Its
	 * requester locale is empty, so getLanguage() is null until setLocale is called.
	 */
	protected SOAMessage() {
		super();
		soaMessage = new SoaMessage();
		setSoaHeader(new SoaHeader());
	}

	/**
	 * Adds a new error message to the Header of the message.  All error messages added
	 * populate the list of errors for the message.  It could contain one or more errors.
	 * The first in the list is considered the error that caused the status failure.
	 * <p>
	 *
	 * @param errorCode a String error code identifying a problem
	 * @param errorMessage a human readable message the describes the error to the reader
	 */
	protected void addError(String errorCode, String errorMessage) {
		StatusMessage statusMessage = new StatusMessage();
		statusMessage.setStatusMessageCode(errorCode);
		statusMessage.setStatusMessageText(errorMessage);
		// The errors section is created lazily on the first error.
		if (this.getSoaHeader().getSoaErrors() == null) {
			SoaErrors soaErrors = new SoaErrors();
			this.getSoaHeader().setSoaErrors(soaErrors);
		}
		this.getSoaHeader().getSoaErrors().addStatusMessage(statusMessage);
	}

	/**
	 * Return the starting cdata tags.
	 *
	 * @return String starting cdata tag
	 */
	private String cdataStart() {
		return "<![CDATA[";
	}

	/**
	 * Return the ending cdata tags.
	 *
	 * @return String ending cdata tag
	 */
	private String cdataEnd() {
		// getPayload strips exactly this string's length, 6 characters, so it must match what
		// preparePayloadAsCdata appends.
		return "]]&gt;";
	}

	/**
	 * Returns a formatted string of the SOAMessage.  This is often used to print/display the
	 * SOAMessage and contents.
	 * <p>
	 *
	 * @return String a human readable representation of the SoaMessage contents
	 */
	public String formatAsDisplayString() {
		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append("SOAMessage: \n");
		messageBuffer.append("\tSoaHeader: \n");
		messageBuffer.append("\t\tSoaDispatch: " + getSoaDispatch() + "\n");
		messageBuffer.append("\t\tURI: " + getURI() + "\n");
		messageBuffer.append("\t\tisSynchronous: " + isSynchronous() + "\n");
		messageBuffer.append("\t\tisZipped: " + isZipped() + "\n");
		messageBuffer.append("\t\tisEncrypted: " + isEncrypted() + "\n");
		messageBuffer.append(
			"\t\tEncryptionInUse: "
				+ (getEncryptionInUse() == null ? "" : getEncryptionInUse())
				+ "\n");
		messageBuffer.append("\t\tSoaStatusCode: " + getSoaStatusCode() + "\n");
		messageBuffer.append("\t\tRequesterID: " + getRequesterId() + "\n");
		messageBuffer.append("\t\tLanguage: " + getLanguage() + "\n");
		messageBuffer.append(
			"\t\tResponseTo: "
				+ (getResponseTo() == null ? "" : getResponseTo())
				+ "\n");
		messageBuffer.append("\t\thasSoaErrors: " + hasSoaErrors() + "\n");

		if (hasSoaErrors()) {

			// Show the error messages.  Loop through them to get everything.
			SoaErrors errors = this.getSoaHeader().getSoaErrors();

			for (int i = 0; i < errors.getStatusMessageCount(); i++) {
				messageBuffer.append(
					"\t\tErrorCode: "
						+ errors.getStatusMessage(i).getStatusMessageCode()
						+ ", ErrorText: "
						+ errors.getStatusMessage(i).getStatusMessageText()
						+ "\n");
			}
		}

		messageBuffer.append("\tPayload: \n");
		if (isZipped() || isEncrypted()) {
			messageBuffer.append(
				"\t\tPayload Content is ZIPPED or Encrypted and could not print out. \n");
		} else {
			messageBuffer.append("\t\tPayload Content: " + getPayload() + "\n");
		}
		return messageBuffer.toString();
	}

	/**
	 * Returns the first StatusMessage, indicating the starting point of the
	 * list of error messages.  This first in the list is considered the error
	 * that cause this Message to be in trouble.
	 * <p>
	 * @return the first StatusMessage object, or null if there are no errors.
	 */
	protected StatusMessage getFirstStatusMessage() {

		// errors may be null here; hasSoaErrors guards the index access.
		SoaErrors errors = this.getSoaHeader().getSoaErrors();

		if (this.hasSoaErrors()) {
			return errors.getStatusMessage(0);
		}
		return null;
	}

	/**
	 * Returns the Language attribute contents from the SoaMessage SOAHeader.
	 * <p>
	 *
	 * @return String the Language attribute value
	 */
	public String getLanguage() {
		return getSoaHeader().getRequesterLocale().getLanguage();
	}

	/**
	 * Returns the business information payload of the SoaMessage.
	 * If payload is zipped or encrypted, the payload must be decompressed or decrypted
	 * with the specified mechanism before attempting to use.  The settings
	 * in isZipped() or isEncrypted() should be consulted before using this payload.
	 *<p>
	 * @return String the content of the Payload
	 */
	public String getPayload() {
		String payloadContent = soaMessage.getSoaPayload();

		if (payloadContent == null) {
			return null;
		}

		StringBuffer payload = new StringBuffer();

		payload.append(payloadContent);

		//chop off the cdata{start,end} sections and set it just the payload.
		return payload.substring(cdataStart().length(), payload.length() - cdataEnd().length());
	}

	/**
	 * Returns the RequesterID attribute contents from the SoaMessage SOAHeader.
	 * <p>
	 *
	 * @return String the RequesterID attribute contents
	 */
	public String getRequesterId() {
		return getSoaHeader().getRequesterId();
	}

	/**
	 * Get the contents of the RequesterLocale object.
	 * <p>
	 *
	 * @return The RequestLocale object
	 */
	public RequesterLocale getRequesterLocale() {
		return getSoaHeader().getRequesterLocale();
	}

	/**
	 * Returns the ResponseTo attribute contents from the SoaMessage SOAHeader.
	 * <p>
	 *
	 * @return String the ResponseTo attribute contents
	 */
	public String getResponseTo() {
		return getSoaHeader().getResponseTo();
	}

	/**
	 * Returns the current value SoaDispatch attribute.
	 * <p>
	 *
	 * @return String the SoaDispatch attribute value
	 */
	protected String getSoaDispatch() {
		return getSoaHeader().getSoaDispatch();
	}

	/**
	 * Returns the current value SoaHeader attribute.
	 * <p>
	 *
	 * @return SoaHeader this SoaMessage's SoaHeader
	 */
	private SoaHeader getSoaHeader() {
		return soaMessage.getSoaHeader();
	}

	/**
	 * Returns the current value SoaStatusCode attribute.
	 * <p>
	 *
	 * @return SoaStatusCode the attribute value
	 */
	public int getSoaStatusCode() {
		return getSoaHeader().getSoaStatusCode();
	}

	/**
	 * Returns the SoaMessage's URI attribute value.
	 * <p>
	 *
	 * @return String the URI attribute value
	 */
	public String getURI() {
		return getSoaHeader().getURI();
	}

	/**
	 * Returns the name of the Encryption approach used for encrypting the Payload,
	 * if the SoaMessage is marked as being encrypted.
	 * <p>
	 *
	 * @return String the EncryptionInUse attribute value
	 */
	public String getEncryptionInUse() {
		return getSoaHeader().getEncryptionInUse();
	}

	/**
	 * Returns true if errors attributes have been filled in within this SOAMessage.
	 * <p>
	 *
	 * @return boolean true if this message contains errors
	 */
	public boolean hasSoaErrors() {
		SoaErrors errors = getSoaHeader().getSoaErrors();
		if (errors == null) {
			return false;
		}
		return errors.getStatusMessageCount() > 0 ? true : false;
	}

	/**
	 * Returns the isSynchronous attribute value, if the message is being processed synch. or asynch.
	 * style by the intended receiver of the SoaMessage.
	 * <p>
	 *
	 * @return boolean true if message is to be processed synchronously
	 */
	public boolean isSynchronous() {
		return getSoaHeader().getIsSynchronous();
	}

	/**
	 * Returns the isZipped attribute value, if the message's payload is compressed.
	 * <p>
	 *
	 * @return boolean true if the message package is compressed
	 */
	public boolean isZipped() {
		return getSoaHeader().getIsZipped();
	}

	/**
	 * Returns the isEncrypted attribute value, if the message's payload is encrypted.
	 * <p>
	 *
	 * @return boolean true if the payload is encrypted
	 */
	public boolean isEncrypted() {
		return getSoaHeader().getIsEncrypted();
	}

	/**
	 * Writes the header fields separated by FIELD_SEPARATOR, then PAYLOAD_SEPARATOR
	 * and the payload.
	 */
	private String marshalLegacy(StringWriter sw) {
		sw.write(getSoaDispatch() + FIELD_SEPARATOR);
		sw.write(getURI() + FIELD_SEPARATOR);
		sw.write((isSynchronous() ? "Y" : "N") + FIELD_SEPARATOR);
		sw.write((isZipped() ? "Y" : "N") + FIELD_SEPARATOR);
		sw.write((isEncrypted() ? "Y" : "N") + FIELD_SEPARATOR);
		if (isEncrypted()) {
			sw.write(getEncryptionInUse() + FIELD_SEPARATOR);
		}
		sw.write(getSoaStatusCode() + FIELD_SEPARATOR);
		sw.write(getRequesterId() + FIELD_SEPARATOR);
		sw.write(getLanguage() + FIELD_SEPARATOR);
		// A single space stands in for null because the tokenizer would drop an empty field and
		// shift every field after it. When read back, ResponseTo becomes " ", not null.
		sw.write((getResponseTo() == null ? " " : getResponseTo()) + FIELD_SEPARATOR);
		sw.write((hasSoaErrors() ? "Y" : "N") + FIELD_SEPARATOR);
		if (hasSoaErrors()) {
			SoaErrors errors = getSoaHeader().getSoaErrors();
			int errCount = errors.getStatusMessageCount();
			// The error count lets the reader know how many code/text pairs follow.
			sw.write(errCount + FIELD_SEPARATOR);
			for (int i = 0; i < errCount; i++) {
				sw.write(errors.getStatusMessage(i).getStatusMessageCode() + FIELD_SEPARATOR);
				sw.write(errors.getStatusMessage(i).getStatusMessageText() + FIELD_SEPARATOR);
			}
		}
		sw.write(PAYLOAD_SEPARATOR);
		// This is the unwrapped payload, so the legacy form carries no CDATA markers.
		sw.write(getPayload());
		return sw.toString();
	}

	/**
	 * Marshal this SOAMessage into its String form, either the Castor XML format or the
	 * delimited format when payloadType is "Object".
	 * <p>
	 * The payload may be encrypted or compressed, but no encoding is done to the
	 * payload at this level.  The SOAMessage will need to be marked as these flags
	 * and the data must be prepared as necessary.
	 * <p>
	 *
	 * @return String this SOAMessage in its marshalled form
	 * @throws SOAException if marshalling fails
	 */

	public String marshal() throws SOAException {
		StringWriter sw = new StringWriter();

		try {
			if ("Object".equalsIgnoreCase(payloadType)) {
				marshalLegacy(sw);
			} else {
				soaMessage.marshal(sw);
			}
		} catch (Exception ex) {
			String errorMessage = "SOAMessage::marshal - failed to marshall castorModel. ";
			reportException(errorMessage, ex);
			throw new SOAException(errorMessage + ex.toString());
		}

		return sw.getBuffer().toString();
	}

	/**
	 * formats the payload into a cdata section, replacing tab, line feed and
	 * carriage return characters with spaces.
	 * <p>
	 *
	 */
	public String preparePayloadAsCdata( String unformattedPayload ) {

		//clear the payload of unwanted \r \n \t characters
		char[] payloadChars = unformattedPayload.toCharArray();

		// Tab, line feed and carriage return become spaces, and the payload length is unchanged.
		// Payloads that depend on these characters, such as zipped text, do not survive intact. A
		// null payload throws NullPointerException here.
		for (int i = 0; i < payloadChars.length; i++) {
			switch (payloadChars[i]) {
				case '\r' :
				case '\n' :
				case '\t' :
					// Falls through to the break in default; no other characters are changed.
					payloadChars[i] = ' ';
				default :
					break;
			}
		}
		unformattedPayload = new String(payloadChars);

		StringBuffer updatedPayload = new StringBuffer();
		updatedPayload.append(cdataStart());
		updatedPayload.append(unformattedPayload);
		updatedPayload.append(cdataEnd());

		return updatedPayload.toString();
	}

	/**
	 * Logs the exception together with a dump of this SOAMessage.
	 *<p>
	 *
	 * @param errorMessage supplies additional information to help trace this error.  often an application note.
	 * @param e The exception that was raised.
	 */

	protected void reportException(String errorMessage, Exception e) {
		errorMessage =
			" SOAMessage::reportException - Application note: "
				+ errorMessage
				+ ". Exception: "
				+ e;
		ResSystem.getLog().note("E", ERROR_MARKER, errorMessage);
		ResSystem.getLog().reportException(
			e,
			errorMessage + " Dump of SOAMessage follows: ");
		// formatAsDisplayString() goes through getters that may themselves throw if the header is
		// incomplete.
		ResSystem.getLog().bulkNote(this.formatAsDisplayString());
	}

	/**
	 * Sends the SoaMessage without waiting for a response.
	 * <p>
	 *
	 * @throws SOAException could not complete send operation
	 */

	public abstract void send() throws SOAException;

	/**
	 * Checks if this is an asynchronous SOAMessage and throws a SOAException if it is not.
	 * <p>
	 * @throws SOAException to provide useful caller debugging
	 */
	protected void assertAsynchronous() throws SOAException {
		if (isSynchronous()) {
			throw new SOAException(
				"SOAMessage::sendCheck() - messages must be asynchronous to use send()."
					+ "  See SoaFactoryConfiguration setting for: " + getURI());
		}
	}

	/**
	 * Sends the SoaMessage and waits for the response.
	 * <p>
	 * @return A SOAMessage object with the response
	 * @throws SOAException could not complete send operation
	 */
	public abstract SOAMessage sendReceive() throws SOAException;

	/**
	 * Checks if this is a synchronous SOAMessage and throws a SOAException if it is not.
	 * <p>
	 * @throws SOAException to provide useful caller debugging
	 */
	protected void assertSynchronous() throws SOAException {
		if (!(isSynchronous())) {
			throw new SOAException(
				"SOAMessage::sendReceiveCheck() - messages must be synchronous "
					+ "to use sendReceive().  See SoaFactoryConfiguration setting for: "
					+ getURI());
		}
	}

	/**
	 * Determines whether or not this SOAMessage is synchronous or asynchronous, i.e., waits
	 * on a response from the receiver or fires and forgets info to the receiver.
	 * <p>
	 *
	 * @param val set to true if the message is synchronous
	 */
	public void setIsSynchronous(boolean val) {
		getSoaHeader().setIsSynchronous(val);
	}

	/**
	 * Marks whether or not this SOAMessage has compressed its payload.
	 * <p>
	 *
	 * @param val set to true if payload has been compressed
	 */
	public void setIsZipped(boolean val) {
		getSoaHeader().setIsZipped(val);
	}

	/**
	 * Marks whether or not this SOAMessage has encrypted its payload.
	 * <p>
	 *
	 * @param val set to true if payload has been encrypted
	 */
	public void setIsEncrypted(boolean val) {
		getSoaHeader().setIsEncrypted(val);
	}

	/**
	 * Populate the SoaMessage with a RequesterLocale object.
	 * <p>
	 * @param loc The Request Locale
	 */
	public void setLocale(RequesterLocale loc) {
		getSoaHeader().setRequesterLocale(loc);
	}

	/**
	 * Populates the business information (i.e. payload) part of the SoaMessage,
	 * wrapped as a cdata section.
	 * <p>
	 *
	 * @param payload the data to send to the receiving system
	 */
	public void setPayload(String payload) {
		soaMessage.setSoaPayload(preparePayloadAsCdata(payload));
	}

	/**
	 * Sets the RequesterID attribute.
	 * <p>
	 *
	 * @param val the RequesterID to use for the SOAMessage
	 */
	public void setRequesterId(String val) {
		getSoaHeader().setRequesterId(val);
	}

	/**
	 * Sets the ResponseTo attribute.
	 * <p>
	 *
	 * @param val the ResponseTo value to use for the SOAMessage
	 */
	public void setResponseTo(String val) {
		getSoaHeader().setResponseTo(val);
	}

	/**
	 * Sets the value of the soaDispatch field.
	 * <p>
	 *
	 * @param val the soaDispatch value
	 */

	public void setSoaDispatch(String val) {
		getSoaHeader().setSoaDispatch(val);
	}

	/**
	 * Populates this SoaMessage's SoaHeader section.
	 * <p>
	 *
	 * @param soaHeader the SoaHeader to use to populate the SoaMessage
	 */
	protected void setSoaHeader(SoaHeader soaHeader) {
		soaMessage.setSoaHeader(soaHeader);
	}

	/**
	 * Sets the value of the soaStatusCode numeric field.  A value greater than zero
	 * marks a bad status.
	 * <p>
	 *
	 * @param val the status code value
	 */

	public void setSoaStatusCode(int val) {
		getSoaHeader().setSoaStatusCode(val);
	}

	/**
	 * Sets the URI for this object.
	 *<p>
	 * @param val to set the SoaMessage.uri to
	 */
	public void setURI(String val) {
		getSoaHeader().setURI(val);
	}

	/**
	 * Sets the EncryptionInUse attribute which holds the name of the Encryption method
	 * used.  Set isEncrypted to true when using.
	 * <p>
	 *
	 * @param encryptionInUse the encryption method
	 *
	 */
	public void setEncryptionInUse(String encryptionInUse) {
		getSoaHeader().setEncryptionInUse(encryptionInUse);
	}

	/**
	 * Set the soa errors section.  There can be many status messages at a time.
	 * <p>
	 * @param soaErrors the set of status messages to replace the current set
	 */
	public void setSoaErrors(SoaErrors soaErrors) {
		getSoaHeader().setSoaErrors(soaErrors);
	}

	/**
	 * Returns the display string of this SoaMessage.
	 *
	 * @return String the result of formatAsDisplayString()
	 */
	public String toString() {
		return formatAsDisplayString();
	}

	/**
	 * Reads the delimited form written by marshalLegacy.
	 */
	private void unmarshalLegacy( String xml ) {
		int pos = xml.indexOf(SOAMessage.PAYLOAD_SEPARATOR);
		// If "^^" is missing, pos is -1 and substring throws. unmarshal reports that as a
		// SOAException.
		String header = xml.substring(0, pos);
		StringTokenizer st = new StringTokenizer(header,SOAMessage.FIELD_SEPARATOR);
		this.setSoaDispatch(st.nextToken());
		this.setURI(st.nextToken());
		this.setIsSynchronous("Y".equals(st.nextToken()));
		this.setIsZipped("Y".equals(st.nextToken()));
		this.setIsEncrypted("Y".equals(st.nextToken()));
		// The EncryptionInUse token is present only when the encrypted flag is "Y", matching
		// marshalLegacy.
		if ( this.isEncrypted() ) {
			this.setEncryptionInUse(st.nextToken());
		}
		this.setSoaStatusCode(Integer.parseInt(st.nextToken()));
		this.setRequesterId(st.nextToken());
		RequesterLocale loc = new RequesterLocale();
		loc.setLanguage(st.nextToken());
		this.setLocale(loc);
		this.setResponseTo(st.nextToken());
		// The error count and the code/text pairs follow only when this flag is "Y".
		if ( "Y".equals(st.nextToken()) ) {
			int count = Integer.parseInt(st.nextToken());
			SoaErrors errors = new SoaErrors();
			for ( int i = 0; i < count; i++ ) {
				StatusMessage msg = new StatusMessage();
				msg.setStatusMessageCode(st.nextToken());
				msg.setStatusMessageText(st.nextToken());
				errors.addStatusMessage(msg);
			}
			this.setSoaErrors(errors);
		}
		SoaHeader header2 = this.getSoaHeader();

		// The payload is everything after the first separator, including any later "^^". It is
		// wrapped as CDATA again.
		this.setPayload(xml.substring(pos+PAYLOAD_SEPARATOR.length()));
	}
	/**
	 * Load the given String into this SOAMessage, either through Castor or from the
	 * delimited format when payloadType is "Object".
	 * <p>
	 *
	 * @throws SOAException if unmarshalling fails
	 */

	public void unmarshal(String soaReceivedSignal) throws SOAException {
		// The reader is used only on the Castor path. Any parse failure is logged and rethrown as
		// SOAException.
		StringReader sr = new StringReader(soaReceivedSignal);

		try {
			if ("Object".equalsIgnoreCase(payloadType)) {
				unmarshalLegacy(soaReceivedSignal);
			} else {
				// Replaces the whole backing model, including the header created in the
				// constructor.
				soaMessage = SoaMessage.unmarshal(sr);
			}

		} catch (Exception ex) {
			String errorMessage = "SOAMessage::unmarshal - failed to unmarshall castorModel. ";
			reportException(errorMessage, ex);
			

			throw new SOAException(errorMessage + ex.toString());
		}

	}
}
