/*
 * Runs an OrderService SOAP endpoint, built from order.wsdl, whose flow extracts the request body
 * and records it. It also runs a caller flow that wraps an HTTP body in a SOAP 1.1 envelope, calls
 * that service through the WSDL and extracts the answer's body. Tests cover a request with a
 * reply, a one-way request, a call through SOAPMessageDispatch and an unknown operation. The
 * recorder queue is shared, so every request to the service adds to it.
 */
package com.zalroren.esb.protocol.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;

import demo.RecordingComponent;

public class SOAPFlowTest extends FlowTestSupport {

	/**
	 * The %s slot takes the body element; the namespace is the SOAP 1.1 envelope namespace.
	 */
	private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

	@BeforeClass
	public static void soapService() throws Exception {
		writeOrderWsdl(port);
		// In orderService, the recording component ends the flow, so a reply to a request echoes
		// what SOAPExtract produced.
		run("soap", "<flow name=\"orderService\"><SOAP_inbound_endpoint id=\"in\" target=\"p1\" serviceName=\"OrderService\""
				+ " wsdlLocation=\"order.wsdl\" port=\"" + port + "\" enableHttps=\"false\" enableWS_Security=\"false\"/>"
				+ "<SOAPExtract id=\"p1\" target=\"p2\"/>"
				+ "<java_component id=\"p2\" target=\"null\" className=\"demo.RecordingComponent\"/></flow>"
				+ "<flow name=\"caller\">" + httpInbound("/caller", "p1")
				+ "<SOAPEnvelope id=\"p1\" target=\"p2\" nsURI=\"SOAP1.1\"/>"
				+ "<SOAPClient id=\"p2\" target=\"p3\" wsdlLocation=\"order.wsdl\" timeout=\"20\" enableWS_Security=\"false\""
				+ " enableHttps=\"false\"/><SOAPExtract id=\"p3\" target=\"null\"/></flow>");
	}

	@Test
	public void soapServiceAnswersAnInOutRequest() throws Exception {
		String answer = post("/services/OrderService", String.format(ENVELOPE, "<o:getOrder xmlns:o=\"urn:orders\"><o:id>7</o:id></o:getOrder>"),
				java.util.Collections.singletonMap("SOAPAction", "urn:getOrder"));
		// The reply is a whole envelope that still holds the id sent.
		assertTrue(answer, answer.startsWith("200:") && answer.contains("Envelope") && answer.contains(">7</o:id>"));
	}

	@Test
	public void soapClientCarriesTheServicesAnswerOn() throws Exception {
		String answer = post("/caller", "<o:getOrder xmlns:o=\"urn:orders\"><o:id>9</o:id></o:getOrder>", null);
		assertTrue(answer, answer.startsWith("200:<o:getOrder") && answer.contains(">9</o:id>"));
	}

	@Test
	public void anInOnlyRequestRunsTheFlow() throws Exception {
		// Earlier requests to the service were also recorded, so the queue is cleared first so the
		// poll sees only this request.
		RecordingComponent.RECORDED.clear();
		post("/services/OrderService", String.format(ENVELOPE, "<o:notifyOrder xmlns:o=\"urn:orders\"><o:id>3</o:id></o:notifyOrder>"),
				java.util.Collections.singletonMap("SOAPAction", "urn:notifyOrder"));
		// poll returns null after 20 seconds, which makes the contains checks fail with a
		// NullPointerException.
		String recorded = RecordingComponent.RECORDED.poll(20, TimeUnit.SECONDS);
		assertTrue(recorded, recorded.contains("notifyOrder") && recorded.contains(">3</o:id>"));
	}

	@Test
	public void soapDispatchCallsTheServiceFromItsWsdl() throws Exception {
		// The response is turned into a map keyed by operation and element, so getOrder with id 5
		// gives getOrder.id mapped to 5.
		String response = com.zalroren.soa.proxy.SOAPMessageDispatch.getInstance().dispatchSOAPMessage(
				"http://127.0.0.1:" + port + "/services/OrderService", "getOrder", java.util.Collections.singletonMap("id", "5"));
		assertEquals(java.util.Collections.singletonMap("getOrder.id", "5"),
				com.zalroren.soa.proxy.SOAPMessageDispatch.getInstance().populateResponseOgnlMap(response));
	}

	@Test
	public void anUnknownOperationGetsAFault() throws Exception {
		// With no SOAPAction header and an operation missing from the WSDL, the service answers
		// 500 with a Fault.
		String answer = post("/services/OrderService", String.format(ENVELOPE, "<o:noSuchOperation xmlns:o=\"urn:orders\"/>"), null);
		assertEquals(answer, "500", answer.substring(0, 3));
		assertTrue(answer, answer.contains("Fault"));
	}
}
