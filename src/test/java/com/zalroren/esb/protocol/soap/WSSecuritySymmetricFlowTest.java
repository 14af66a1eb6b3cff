/*
 * Runs the WS-Security flows in their symmetric form, with the secret key named k1. The WSDL
 * points at a local relay, so each SOAP request from the client flow is stored in WIRE and then
 * forwarded to the ESB. The test reads what crossed the wire: encrypted data and the key name k1
 * must appear, while the order id must not.
 */
package com.zalroren.esb.protocol.soap;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zalroren.esb.engine.FlowTestSupport;

/**
 * The connectors of WSSecurityFlowTest in their symmetric form, with the key k1; the WSDL sends
 * the caller's requests through a relay that records them.
 */
public class WSSecuritySymmetricFlowTest extends FlowTestSupport {

	private static final BlockingQueue<String> WIRE = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void relayAndFlows() throws Exception {
		WSSecurityFlowTest.deploy(true, relay());
	}

	/**
	 * Records each request on its way to the ESB's endpoint of the same path.
	 * 
	 * @return its port
	 */
	private static int relay() throws IOException {
		// Port 0 lets the system choose a free port, which is returned so deploy can write it into
		// the WSDL.
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			WIRE.add(request);
			String answer = post(exchange.getRequestURI().getPath(), request,
					Collections.singletonMap("SOAPAction", exchange.getRequestHeaders().getFirst("SOAPAction")));
			// post returns "status:body", so the text before the first colon is the status. For an
			// answer of "500:<soapenv:…" the relay replies with status 500 and the rest as the
			// body.
			byte[] body = answer.substring(answer.indexOf(':') + 1).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, answer.indexOf(':'))), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		relay.start();
		return relay.getAddress().getPort();
	}

	@Test
	public void secretKeyNamedInTheMessageEncryptsAndDecrypts() throws Exception {
		String answer = post("/caller", "<o:getOrder xmlns:o=\"urn:orders\"><o:id>4711</o:id></o:getOrder>", null);
		assertTrue(answer, answer.startsWith("200:") && answer.contains(">4711</o:id>"));
		// poll does not wait. The relay stores the request before forwarding it, so the request is
		// already queued once the caller has answered.
		String wire = WIRE.poll();
		assertTrue(wire, wire.contains("xenc:EncryptedData") && wire.contains(">k1</") && !wire.contains("4711"));
		answer = WSSecurityFlowTest.plainRequest();
		assertTrue(answer, answer.startsWith("500:") && answer.contains("Fault"));
	}
}
