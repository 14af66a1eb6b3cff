/*
 * Checks that socket-layer ConnectionMessage objects survive being serialized, framed and read
 * back, for both header forms and both length-prefix kinds. It also checks that the URI and
 * message id survive EBCDIC encoding, both in this class and in the file server's
 * ConnectionMessage of the same name.
 */
package com.zalroren.esb.socket.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ConnectionMessageFramingTest {

	/**
	 * The character-header flag is set on a separate instance before the message is built. The
	 * frame read back must equal the serialized bytes exactly before it is parsed.
	 */
	private ConnectionMessage roundTrip(boolean characterHeader, MessageHeader prefix) throws Exception {
		ConnectionMessage message = new ConnectionMessage();
		message.setUsingCharacterHeader(characterHeader);
		message = new ConnectionMessage("a body of 22 bytes....".getBytes(), false);
		message.setUri("ORDERS");
		message.setMessageId(42);
		message.setSynchronous(true);
		byte[] bytes = message.getBytes();

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		new MessageWriter(wire).writeWithHeader(bytes, bytes.length, prefix);
		byte[] frame = new FrameReader(new ByteArrayInputStream(wire.toByteArray())).readFrame(prefix);
		assertArrayEquals(bytes, frame);
		// With false, the constructor takes the bytes as the body alone; with true, it parses a
		// whole serialized message. The assertions on the result show this.
		return new ConnectionMessage(frame, true);
	}

	@Test
	public void framesComeBackWhole() throws Exception {
		for (boolean characterHeader : new boolean[] { false, true }) {
			for (MessageHeader prefix : new MessageHeader[] { new IntLengthPrefix(), new FixedWidthMessageHeader() }) {
				ConnectionMessage read = roundTrip(characterHeader, prefix);
				// The URI is compared after trim because it may come back padded to its field
				// width.
				assertEquals("ORDERS", read.getUri().trim());
				assertEquals(42, read.getMessageId());
				assertEquals("a body of 22 bytes....", new String(read.getMessageData().getBytes()));
				assertEquals(read.getBytes().length, read.length());
			}
		}
		new ConnectionMessage().setUsingCharacterHeader(false);
	}

	@Test
	public void anEbcdicUriComesBackAsWritten() throws Exception {
		ConnectionMessage message = new ConnectionMessage("7".getBytes(), false);
		message.setEbcdicEncoded(true);
		message.setUri("ORDERS");
		message.setMessageId(42);
		ConnectionMessage read = new ConnectionMessage(message.getBytes(), true);
		// The reader is marked EBCDIC too, after parsing and before getUri, so that the URI comes
		// back as written.
		read.setEbcdicEncoded(true);
		assertEquals("ORDERS", read.getUri().trim());
		assertEquals(42, read.getMessageId());
	}

	@Test
	public void theFileServersHeaderKeepsItsLayoutWithAShortRequestIdAndAnEbcdicUri() throws Exception {
		com.zalroren.esb.socket.file.common.ConnectionMessage message = new com.zalroren.esb.socket.file.common.ConnectionMessage();
		message.setEbcdicEncoded(true);
		message.setRequestId("7");
		message.setUri("ORDERS");
		message.setMessageId(42);
		com.zalroren.esb.socket.file.common.ConnectionMessage read = new com.zalroren.esb.socket.file.common.ConnectionMessage(
				message.getBytes(), true);
		read.setEbcdicEncoded(true);
		assertEquals("7", read.getRequestId().trim());
		assertEquals("ORDERS", read.getUri().trim());
		assertEquals(42, read.getMessageId());
	}
}
