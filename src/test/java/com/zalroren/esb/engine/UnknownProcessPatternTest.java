/*
 * Sets PROCESSPATTERN to a value the engine does not recognise and checks that a simple HTTP flow
 * still starts and answers with its set payload.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.base.core.ResSystem;

public class UnknownProcessPatternTest extends FlowTestSupport {

	@BeforeClass
	public static void misspelledPattern() {
		// ASYNC differs from the ASYNCHRONIZATION value used in ProcessPatternTest, so no pattern
		// matches it.
		ResSystem.getConfig().setProperty("EngineConfiguration", "PROCESSPATTERN", "ASYNC");
	}

	@Test
	public void anUnknownPatternFallsBackToTheDefaultsAndFlowsStillRun() throws Exception {
		run("fallback", "<flow name=\"fallback\">" + httpInbound("/fallback", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"done\"/></flow>");
		assertEquals("200:done", post("/fallback", "<o/>", null));
	}
}
