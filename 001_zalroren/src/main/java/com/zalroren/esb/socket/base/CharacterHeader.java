package com.zalroren.esb.socket.base;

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
 * Text form of the connection header. Numbers are space-padded decimal, and flags are the
 * characters '1' or '0', where any other byte reads as false. There is no request id field, unlike
 * the binary layout.
 */
public class CharacterHeader extends ConnectionHeader {

	/**
	 * Value returned by length().
	 */
	private static final int CHARACTER_HEADER_SIZE = 85;

	/**
	 * Width of the URI field
	 */
	private static final int URI_FIELD_SIZE = 50;

	public CharacterHeader() {
		super();
	}

	/**
	 * @param input java.io.InputStream
	 */
	public CharacterHeader(InputStream input)

		throws TransactionParsingException {

		// The superclass constructor calls readFields, which resolves to this class's version, so
		// the text layout is the one read.
		super(input);

	}

	/**
	 * Formats the header fields as fixed-width text.
	 * @return String
	 */
	public String toFormattedString() {

		StringBuffer str = new StringBuffer();

		// Each number is left-padded to 11 characters, the width of the longest int,
		// "-2147483648". The widths add up to 11 + 1 + 1 + 11 + 50 + 11 = 85.
		str.append(StringFunctions.padLeft(String.valueOf(getVersion()), ' ', 11));
		str.append(isCloseConnectionAfterRequest() ? 1 : 0);
		str.append(isSynchronous() ? 1 : 0);
		str.append(StringFunctions.padLeft(String.valueOf(getReturnCode()), ' ', 11));
		// The URI is appended without padding, so the total of 85 only holds when it is exactly
		// URI_FIELD_SIZE characters.
		str.append(getUri());
		str.append(StringFunctions.padLeft(String.valueOf(getMessageId()), ' ', 11));

		return str.toString();
	}

	/**
	 * Method length.
	 * @return int
	 */
	public int length() {
		return CHARACTER_HEADER_SIZE;
	}

	/**
	 * Method readFields.
	 * @param input InputStream
	 * @throws IOException
	 * @throws TransactionParsingException
	 */
	protected void readFields(InputStream input)

		throws IOException, TransactionParsingException {

		DataInputStream dis = new DataInputStream(input);

		if (dis.available()
			< CHARACTER_HEADER_SIZE

			- 11) {

			throw new TransactionParsingException("Not enough bytes received for header");

		}

		// read version
		byte[] tmp = new byte[11];
		dis.read(tmp);
		// A blank or non-numeric field makes parseInt throw NumberFormatException, which is not
		// wrapped in TransactionParsingException.
		setVersion(Integer.parseInt(new String(tmp).trim()));

		// read close connection after request
		setCloseConnectionAfterRequest(dis.readByte() == '1');

		// read synchronous
		setSynchronous(dis.readByte() == '1');

		// read return code
		dis.read(tmp);

		setReturnCode(Integer.parseInt(new String(tmp).trim()));

		// read URI
		byte[] uriTmp = new byte[URI_FIELD_SIZE];
		dis.read(uriTmp);

		// ISO-8859-1 maps each byte to one char, matching writeBytes, which keeps only the low
		// byte of each char.
		setUri(new String(uriTmp, StandardCharsets.ISO_8859_1));

		// read message id
		dis.read(tmp);
		setMessageId(Integer.parseInt(new String(tmp).trim()));
	}

	/**
	 * Writes the text form of this header (see toFormattedString()).
	 * @param str ByteArrayOutputStream*/

	public void writeBytesOn(ByteArrayOutputStream str) {

		DataOutputStream dos = new DataOutputStream(str);

		try {

			dos.writeBytes(toFormattedString());

			dos.flush();

		} catch (IOException e) {
			ResSystem.abnormalExit(
				e,
				"The occurrence of this exception is not considered possible");
		}

	}

}
