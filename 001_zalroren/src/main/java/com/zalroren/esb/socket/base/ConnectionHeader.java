package com.zalroren.esb.socket.base;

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

/**
 * Binary connection header, laid out as version 4 + request id 8 + two flags 1 + 1 + return code 4
 * + URI 50 + message id 4 = 72 bytes. readFields and writeBytesOn must keep the same field order
 * and widths, or every later field shifts.
 */
public class ConnectionHeader extends Header {

	private int version = 0;
	
	/**
	 * Eight blanks, so an unset request id still fills its fixed 8-byte field.
	 */
	private String requestId = "        ";
	
	private boolean closeConnectionAfterRequest = false;
	
	private boolean synchronous = true;
	
	private int returnCode = 0;
	
	/**
	 * Starts as blanks, so an unset URI still fills its 50-byte field.
	 */
	private String uri = StringFunctions.blanks( ConnectionHeader.URI_LENGTH );
	
	private int messageId = 0;
	
	
	/**
	 * Size of the full header, in bytes.
	 */
	public static final int HEADER_SIZE = 72;
	
	/**
	 * Width of the request id field
	 */
	public static final int REQUEST_ID_LENGTH = 8; 
	
	/**
	 * Width of the URI field 
	 */
	public static final int URI_LENGTH = 50;
	
	/**
	 * Indices number the header fields in wire order from 0; indices 7 to 10 match no field of
	 * this class.
	 */
	public static final int FIELD_INDEX_VERSION = 0;
	public static final int FIELD_INDEX_REQUEST_ID = 1;
	public static final int FIELD_INDEX_CLOSE_AFTER_REQUEST = 2;
	public static final int FIELD_INDEX_SYNCHRONOUS = 3;
	public static final int FIELD_INDEX_RETURN_CODE = 4;
	public static final int FIELD_INDEX_URI = 5;
	public static final int FIELD_INDEX_MESSAGE_ID = 6;
	public static final int FIELD_INDEX_SEVEN = 7;
	public static final int FIELD_INDEX_EIGHT = 8;
	public static final int FIELD_INDEX_NINE = 9;
	public static final int FIELD_INDEX_TEN = 10;
	
	/**
	 * Creates a header with default values and version 2.
	 */
	public ConnectionHeader() {
		super();
		// New headers default to version 2; a header read from a stream takes the version it
		// carries.
		this.version = 0x00000002;
	}
	/**
	 * @param input
	 */
	public ConnectionHeader(InputStream input)
		throws TransactionParsingException {
		super(input);
		try {
			
			// Virtual dispatch runs a subclass's readFields when one overrides it, so
			// CharacterHeader parses its own layout here.
			this.readFields(input);
			
		} catch (IOException e) {
			
			ResSystem.getLog().reportException(e,"While trying to create a ConnectionHeader from a stream");
					
			// The IOException is logged, then rethrown as the parsing exception so callers handle
			// one failure type; only its message is kept.
			throw new TransactionParsingException(e.getMessage());
		}
	}

	/**
	 * Returns the closeConnectionAfterRequest.
	 * @return boolean
	 */
	public boolean isCloseConnectionAfterRequest() {
		return closeConnectionAfterRequest;
	}

	/**
	 * Returns the messageId.
	 * @return int
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * Returns the uri.
	 * @return String
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Returns the returnCode.
	 * @return int
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Returns the synchronous.
	 * @return boolean
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * Returns the version.
	 * @return int
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns the requestID.
	 * @return String
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Returns the size of the header, in bytes.
	 */
	public int length() {
		// The binary size; CharacterHeader overrides this with its own 85.
		return HEADER_SIZE;
	}

	/**
	 * Sets the closeConnectionAfterRequest.
	 * @param closeConnectionAfterRequest The closeConnectionAfterRequest to set
	 */
	public void setCloseConnectionAfterRequest(boolean closeConnectionAfterRequest) {
		this.closeConnectionAfterRequest = closeConnectionAfterRequest;
	}

	/**
	 * Reads the header fields from the stream.
	 */
	protected void readFields(InputStream str) throws IOException, TransactionParsingException {
		// Integers are read big-endian, four bytes each, as DataOutputStream writes them.
		DataInputStream dis = new DataInputStream(str);
		
		// available() counts only bytes readable without blocking, so a header whose bytes have
		// not all arrived yet is rejected rather than waited for.
		if (dis.available() < ConnectionHeader.HEADER_SIZE)		
		{
			throw new TransactionParsingException("Not enough bytes received for header");		
		}		
					
		// read version
		this.version = dis.readInt();
		
		// read request id
		this.requestId = this.readString(dis,ConnectionHeader.REQUEST_ID_LENGTH);
		
		// read close connection after request					
		this.closeConnectionAfterRequest = dis.readBoolean();
	
		// read synchronous
		this.synchronous = dis.readBoolean();	
									
		// read return code
		this.returnCode = dis.readInt();
				
		// read URI
		this.uri = this.readString(dis,ConnectionHeader.URI_LENGTH);
					
		// read message id
		this.messageId = dis.readInt();
	}

	/**
	 * Sets the messageId.
	 * @param messageId The messageId to set
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * Sets the uri.
	 * @param uri The uri to set
	 */
	public void setUri(String uri) {
		 	
		//right-pad the uri to the correct number of characters
	 	this.uri = StringFunctions.left(uri,ConnectionHeader.URI_LENGTH);
	}
	
	/**
	 * Sets the returnCode.
	 * @param returnCode The returnCode to set
	 */
	public void setReturnCode(int returnCode) {
	
		
		
		this.returnCode = returnCode;
	}

	/**
	 * Sets the synchronous.
	 * @param synchronous The synchronous to set
	 */
	public void setSynchronous(boolean synchronous) {
	
		this.synchronous = synchronous;
	}

	/**
	 * Sets the version.
	 * @param version The version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Sets the requestID.
	 * @param requestId The requestId to set
	 */
	public void setRequestId(String requestId) {
		
		//right-pad the request id to the correct number of characters				
		this.requestId = StringFunctions.left(requestId,ConnectionHeader.REQUEST_ID_LENGTH);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringWriter writer = new StringWriter();
		IndentedPrintWriter retVal = new IndentedPrintWriter(writer);
		retVal.print(this.getClass().getName());
		retVal.println("{");
				
		retVal.incrementIndent();
		
		retVal.println("version : " + this.version);
		retVal.println("requestID : " + this.requestId);	
		retVal.println("closeConnectionAfterRequest : " + this.closeConnectionAfterRequest);
		retVal.println("synchronous : " + this.synchronous);
		retVal.println("returnCode : " + this.returnCode);	
		retVal.println("uri : " + this.uri);	
		retVal.println("messageID : " + this.messageId);			
		retVal.decrementIndent();
		
		retVal.print("}");
		
		return writer.toString(); 
	}

	/**
	 * Writes the header fields in binary form.
	 */
	public void writeBytesOn(ByteArrayOutputStream str) {	
				
		// writeBytes emits one byte per char, keeping only its low byte. requestId and uri must
		// hold exactly 8 and 50 characters for the header to stay 72 bytes.
		DataOutputStream dos = new DataOutputStream(str);
		
		try {
			
			//write the protocol version
			dos.writeInt(this.version);
		
			//write the request id
			dos.writeBytes(this.requestId);						
				
			//requestor's flag for closing the connection
			dos.writeBoolean(this.closeConnectionAfterRequest);			
									
			//write whether or not the client expects a response
			dos.writeBoolean(this.synchronous);
			
			//write message's return code
			dos.writeInt(this.returnCode);	
		
			//write the uri
			dos.writeBytes(this.uri);
			
			
			//write message's id
			dos.writeInt(this.messageId);		
			
			dos.flush();
				
		} catch (IOException e) {
			// Writes to a ByteArrayOutputStream do not throw IOException, so this branch is not
			// expected to run.
			ResSystem.abnormalExit(e,"The occurrence of this exception is not considered possible");
		}		
	}
	}
