/*
 * Turns on access control with one user, alice, then checks that HTTP and SOAP flows take her
 * credentials and refuse others. It also checks that each decision is written to the system log. A
 * third flow resolves an endpoint from a properties registry, using an organisation name read from
 * the message by a namespaced XPath. The settings are made in class setup, before run starts the
 * flows.
 */
package com.zalroren.esb.protocol.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.engine.FlowTestSupport;

public class AccessControlTest extends FlowTestSupport {

	/**
	 * The two %s slots take the WS-Security UsernameToken's username and password, in that order.
	 */
	private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/"
			+ "oasis-200401-wss-wssecurity-secext-1.0.xsd\"><wsse:UsernameToken><wsse:Username>%s</wsse:Username>"
			+ "<wsse:Password>%s</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header>"
			+ "<soapenv:Body><o:getOrder xmlns:o=\"urn:orders\"><o:id>7</o:id></o:getOrder></soapenv:Body></soapenv:Envelope>";

	@BeforeClass
	public static void accessControl() throws Exception {
		// The policy class and the user list are read from the Access Control sections set here.
		ResSystem.getConfig().setProperty("Access Control Options", "AccessControlInUse", "Yes");
		ResSystem.getConfig().setProperty("Access Control Options", "AuthenticationPolicy",
				"com.zalroren.soa.message.security.ACLAuthenticationPolicy");
		ResSystem.getConfig().setProperty("Access Control Users", "alice", "secret");
		writeOrderWsdl(port);
		// The registry key joins organisation and service with a slash, so ORG/SVC is the entry
		// that /lookup resolves.
		File registry = write("registry.properties", "ORG/SVC=http://127.0.0.1:9999/services/Svc\n");
		// In the lookup flow, prefix n is bound to urn:o, so a body <o
		// xmlns="urn:o"><org>ORG</org></o> gives organisation ORG. The endpoint found is then
		// copied into the payload from the EndpointLookup_wsdlUrl property.
		run("acl", "<flow name=\"http\">" + httpInbound("/orders", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"ok\"/></flow>"
				+ "<flow name=\"soap\"><SOAP_inbound_endpoint id=\"in\" target=\"p1\" serviceName=\"OrderService\""
				+ " wsdlLocation=\"order.wsdl\" port=\"" + port + "\" enableHttps=\"false\" enableWS_Security=\"false\"/>"
				+ "<SOAPExtract id=\"p1\" target=\"null\"/></flow>"
				+ "<flow name=\"lookup\">" + httpInbound("/lookup", "p1")
				+ "<EndpointLookup id=\"p1\" target=\"p2\" organizationName=\"@{/n:o/n:org}\" serviceName=\"SVC\" rrURL=\""
				+ registry.getPath() + "\"><namespaces><namespace prefix=\"n\" url=\"urn:o\"/></namespaces></EndpointLookup><set_payload_transformer id=\"p2\" target=\"null\" value=\"${EndpointLookup_wsdlUrl}\"/></flow>");
	}

	@Test
	public void httpFlowTakesAllowedUsersOnly() throws Exception {
		// postAs returns only the body here, with no status prefix.
		assertEquals("ok", postAs("/orders", "<o/>", "alice", "secret"));
		String refused = postAs("/orders", "<o/>", "alice", "wrong");
		assertTrue(refused, refused.contains("authenticated failed"));
		// An empty password is refused in the same way as a wrong one.
		String withoutPassword = postAs("/orders", "<o/>", "alice", "");
		assertTrue(withoutPassword, withoutPassword.contains("authenticated failed"));
		// The log is read from the working directory after both attempts, so it must hold one
		// allowed line and one refused line for alice.
		String log = new String(Files.readAllBytes(new File(work, "logs/System.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("ACL01 Access to http by user 'alice' from 127.0.0.1 at level 0: allowed")
				&& log.contains("ACL01 Access to http by user 'alice' from 127.0.0.1 at level 0: refused (1)"));
	}

	@Test
	public void soapFlowTakesAllowedUsernameTokensOnly() throws Exception {
		String allowed = post("/services/OrderService", String.format(ENVELOPE, "alice", "secret"),
				Collections.singletonMap("SOAPAction", "urn:getOrder"));
		assertTrue(allowed, allowed.startsWith("200:") && allowed.contains(">7</o:id>"));
		String refused = post("/services/OrderService", String.format(ENVELOPE, "mallory", "secret"),
				Collections.singletonMap("SOAPAction", "urn:getOrder"));
		// A SOAP refusal comes back as a 500 whose body carries the failure text.
		assertTrue(refused, refused.startsWith("500:") && refused.contains("authenticated failed"));
	}

	@Test
	public void endpointLookupByAnXPathNamePutsTheEndpointInItsProperty() throws Exception {
		// The registered URL comes back with ?wsdl appended.
		assertEquals("http://127.0.0.1:9999/services/Svc?wsdl", postAs("/lookup", "<o xmlns=\"urn:o\"><org>ORG</org></o>", "alice", "secret"));
	}
}
