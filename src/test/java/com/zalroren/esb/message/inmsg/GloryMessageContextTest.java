/*
 * Checks that a message built with a null payload, once cloned twice, keeps its correlation ID,
 * encoding, user property and message ID.
 */
package com.zalroren.esb.message.inmsg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.zalroren.esb.message.MessageContext;

public class GloryMessageContextTest {

	@Test
	public void aCloneOfACloneKeepsWhatItsSourceHeld() {
		// a message built without a payload, as a timer's is
		MessageContext message = GloryMessageBuilder.createMessage().setPayload(null).build();
		message.setCorrelationID("order-7");
		message.setEncoding("UTF-8");
		message.setProperty("customer", "alice");
		// Cloning the clone proves that a copy holds everything needed for it to be copied again.
		MessageContext copy = message.clone().clone();
		assertEquals("order-7", copy.getCorrelationID());
		assertEquals("UTF-8", copy.getEncoding());
		assertEquals("alice", copy.getProperty("customer"));
		assertEquals(message.getMessageID(), copy.getMessageID());
	}
}
