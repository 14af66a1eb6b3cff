/*
 * End-to-end tests of flows served over HTTP. Each test writes and deploys a ResESB file through
 * run, posts to the flow's path and compares "status:body". The tests cover a literal payload, an
 * immediate acknowledgement, payloads taken from XPath and from a request header, a property that
 * is set and then read, a Java component, statistics for each transaction, and files that fail to
 * deploy. All flows share the one port chosen in FlowTestSupport and are told apart by their
 * paths.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class EsbFlowClientTest extends FlowTestSupport {

	@Test
	public void httpFlowAnswersWithItsResult() throws Exception {
		run("literal", "<flow name=\"literal\">" + httpInbound("/literal", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"p2\" value=\"Hello from ESB\"/>"
				+ "<echo_component id=\"p2\" target=\"null\"/></flow>");
		// The transformer replaces the posted body, and the echo component answers with it
		// unchanged.
		assertEquals("200:Hello from ESB", post("/literal", "<order/>", null));
	}

	@Test
	public void immediateAckAnswersAtOnce() throws Exception {
		run("ack", "<flow name=\"ack\"><HTTP_inbound_endpoint id=\"in\" target=\"p1\" immediatelyACK=\"true\" port=\""
				+ port + "\" path=\"/ack\" enableHttps=\"false\"/>"
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"late\"/></flow>");
		// With immediatelyACK the caller gets an empty 200 at once, so the payload "late" set by
		// p1 never reaches it.
		assertEquals("200:", post("/ack", "<order/>", null));
	}

	@Test
	public void payloadFromXPathWithNamespaceAndFromProperty() throws Exception {
		run("expressions", "<flow name=\"xpath\">" + httpInbound("/xpath", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"@{/o:order/o:id}\">"
				+ "<namespaces><namespace prefix=\"o\" url=\"urn:orders\"/></namespaces></set_payload_transformer></flow>"
				+ "<flow name=\"property\">" + httpInbound("/property", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"${X-Customer}\"/></flow>");
		// The prefix o is bound to urn:orders, the default namespace of the posted body, so
		// /o:order/o:id selects 7.
		assertEquals("200:7", post("/xpath", "<order xmlns=\"urn:orders\"><id>7</id></order>", null));
		// ${...} reads the request header X-Customer.
		assertEquals("200:ACME", post("/property", "<order/>", Collections.singletonMap("X-Customer", "ACME")));
	}

	@Test
	public void setPropertyThenUseIt() throws Exception {
		run("properties", "<flow name=\"properties\">" + httpInbound("/properties", "p1")
				+ "<set_property_transformer id=\"p1\" target=\"p2\"><properties>"
				+ "<property propertyName=\"orderId\">@{/order/id}</property></properties></set_property_transformer>"
				+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"${orderId}\"/></flow>");
		// p1 stores the XPath result as orderId, and the next processor, p2, reads it back with
		// ${orderId}.
		assertEquals("200:42", post("/properties", "<order><id>42</id></order>", null));
	}

	@Test
	public void javaComponentMakesTheNewPayload() throws Exception {
		run("java", "<flow name=\"java\">" + httpInbound("/java", "p1")
				+ "<java_component id=\"p1\" target=\"null\" className=\"demo.UpperCaseComponent\"/></flow>");
		// The class named by className produces the answer, here <ORDER/> for the posted <order/>.
		assertEquals("200:<ORDER/>", post("/java", "<order/>", null));
	}

	@Test
	public void statisticsAreLoggedForEachTransaction() throws Exception {
		com.zalroren.base.collections.ConfigurationProperties config = com.zalroren.base.core.ResSystem.getConfig();
		// These settings go into the shared configuration before the flow is deployed, and the log
		// is written to work/stats.log.
		config.setProperty("MQ Stats Log", "StatsActive", "YES");
		config.setProperty("MQ Stats Log", "StatsLogEveryTx", "YES");
		config.setProperty("MQ Stats Log", "Directory", work.getPath());
		config.setProperty("MQ Stats Log", "Filename", "stats");
		run("counted", "<flow name=\"counted\">" + httpInbound("/counted", "p1")
				+ "<java_component id=\"p1\" target=\"null\" className=\"demo.SleepingComponent\"/></flow>");
		post("/counted", "<order/>", null);
		String stats = new String(java.nio.file.Files.readAllBytes(new java.io.File(work, "stats.log").toPath()));
		assertTrue(stats, stats.contains("MQ Listener statistics (transaction): counted"));
		java.util.regex.Matcher listener = java.util.regex.Pattern.compile("ListenerProcessor\\s+(\\d+)").matcher(stats);
		// The ListenerProcessor time must be at least the component's SLEEP_MS, which shows that
		// the time spent in the component is counted.
		assertTrue(stats, listener.find() && Long.parseLong(listener.group(1)) >= demo.SleepingComponent.SLEEP_MS);
	}

	@Test
	public void badFilesAreReportedAndNotServed() throws Exception {
		// run gives null when deployment fails: here because of an unknown element, and below
		// because of a missing target.
		assertNull(run("unknown", "<flow name=\"unknown\">" + httpInbound("/unknown", "p1")
				+ "<no_such_element id=\"p1\" target=\"null\"/></flow>"));
		assertNull(run("notarget", "<flow name=\"notarget\">" + httpInbound("/notarget", "p1")
				+ "<echo_component id=\"p1\"/></flow>"));
		// Either a 404 or a refused connection counts as not served.
		for (String path : new String[] { "/unknown", "/notarget" }) {
			try {
				assertTrue(post(path, "<order/>", null).startsWith("404:"));
			} catch (IOException refused) {
				// no connector at all: nothing is served either
			}
		}
	}
}
