/*
 * Runs flows with the engine's PROCESSPATTERN set to ASYNCHRONIZATION and checks that messages
 * still run their flows in order and that callers still get replies. It also checks that flows
 * keep working after the dispatcher stops and then resumes listening. Results come back as the
 * HTTP status and body joined by a colon, as the expected strings show.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.protocol.common.AwesomeDispatcher;

public class ProcessPatternTest extends FlowTestSupport {

	@BeforeClass
	public static void asynchronization() {
		// This is set in the class setup, so it is already in place when run starts the flows
		// inside the test.
		ResSystem.getConfig().setProperty("EngineConfiguration", "PROCESSPATTERN", "ASYNCHRONIZATION");
	}

	@Test
	public void queuedMessagesRunTheirFlowsAndRepliesAreAwaited() throws Exception {
		File acked = new File(work, "acked.txt");
		run("async", "<flow name=\"acked\"><HTTP_inbound_endpoint id=\"in\" target=\"p1\" immediatelyACK=\"true\" port=\"" + port
				+ "\" path=\"/acked\" enableHttps=\"false\"/><fileOutput_outbound_endpoint id=\"p1\" target=\"null\" filePath=\""
				+ acked + "\" strategy=\"Append\"/></flow><flow name=\"answered\">" + httpInbound("/answered", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"done\"/></flow>");
		// The acked endpoint acknowledges at once, so its answer carries status 200 and an empty
		// body, even though the file write happens in the flow.
		assertEquals("200:", post("/acked", "<o/>", null));
		assertEquals("200:done", post("/answered", "<o/>", null));
		// one queue thread: the acknowledged message ran before the answered one
		assertEquals("<o/>", new String(Files.readAllBytes(acked.toPath())));
		// the queue loop runs again once the dispatcher listens again
		AwesomeDispatcher.getDispatcher().stopListening();
		// The pause gives the stop time to take effect before listening resumes.
		Thread.sleep(1500);
		AwesomeDispatcher.getDispatcher().startListening();
		assertEquals("200:done", post("/answered", "<o/>", null));
	}
}
