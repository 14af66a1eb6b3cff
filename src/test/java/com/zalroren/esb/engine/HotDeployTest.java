/*
 * Turns hot deploy on with a one-second interval and deploys one file holding two flows. It then
 * rewrites the file with only the "hot" flow changed and polls until the new answer arrives.
 * Finally it checks that the unchanged flow still echoes.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.base.core.ResSystem;

public class HotDeployTest extends FlowTestSupport {

	@BeforeClass
	public static void hotDeploy() {
		ResSystem.getConfig().setProperty("EngineConfiguration", "HOTDEPLOY", "Yes");
		ResSystem.getConfig().setProperty("EngineConfiguration", "HOTDEPLOYINTERVAL", "1");
	}

	@Test
	public void theChangedFlowOfAFileIsRedeployedAndTheUnchangedOneKeepsAnswering() throws Exception {
		String flow = "<flow name=\"same\">" + httpInbound("/same", "p1") + "<echo_component id=\"p1\" target=\"null\"/></flow>"
				+ "<flow name=\"hot\">" + httpInbound("/hot", "p1") + "<set_payload_transformer id=\"p1\" target=\"null\" value=\"%s\"/></flow>";
		run("hot", String.format(flow, "v1"));
		assertEquals("200:v1", post("/hot", "<o/>", null));
		// Waits past the one-second interval before rewriting the file.
		Thread.sleep(1100);
		write("hot.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResESB name=\"hot\">\n" + String.format(flow, "v2") + "\n</ResESB>\n");
		String answer = null;
		// Polls at most 50 times, 200 ms apart, which is about ten seconds.
		for (int i = 0; i < 50 && !"200:v2".equals(answer); i++) {
			Thread.sleep(200);
			answer = post("/hot", "<o/>", null);
		}
		assertEquals("200:v2", answer);
		assertEquals("200:<o/>", post("/same", "<o/>", null));
	}
}
