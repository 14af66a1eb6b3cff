/*
 * Sets up two WS-Security connectors, one for a SOAP service flow and one for a client flow that
 * calls it. Each has its own RSA key pair and a trust store holding the other party's certificate.
 * The tests check that a request going through the client flow and its connector is answered, and
 * that a plain SOAP request sent straight to the service gets a fault. deploy does all the setup
 * and is shared with WSSecuritySymmetricFlowTest, which asks for symmetric encryption and its own
 * WSDL port. Keystores go under ./keystore and the connectors into config/global.xml, both
 * relative to the working directory.
 */
package com.zalroren.esb.protocol.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;

public class WSSecurityFlowTest extends FlowTestSupport {

	/**
	 * Runs the JDK's own keytool inside ./keystore with the given arguments. The test fails unless
	 * keytool exits with 0, and its output goes to the test's console.
	 */
	private static void keytool(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		assertEquals(0, new ProcessBuilder(command).directory(new File("keystore").getAbsoluteFile()).inheritIO().start().waitFor());
	}

	private static String property(String name, String value) {
		return "<property name=\"" + name + "\"><propertyvalue>" + value + "</propertyvalue></property>";
	}

	/**
	 * A connector that signs with its own key and verifies with the other's certificate, and
	 * encrypts for the other's certificate or, symmetric, with the secret key k1 (AES-256).
	 */
	private static String connector(String name, String own, String other, boolean symmetric) {
		// Template with two %s slots: the collection name suffix, then any extra properties.
		// format(key, "encryption", algorithm) yields symmetric_encryption with the key name k1,
		// the key and the algorithm. format(key, "decryption", "") yields symmetric_decryption
		// without an algorithm.
		String key = "<property-collection name=\"symmetric_%s\">" + property("identification", "k1")
				+ property("key", "0123456789abcdef0123456789abcdef") + "%s</property-collection>";
		return "<global-element name=\"" + name + "\" type=\"WS_Security\"><property-collection name=\"encryption\">"
				+ property("isSymmetricEncryption", "" + symmetric) + (symmetric ? String.format(key, "encryption",
						property("algorithm", "http://www.w3.org/2001/04/xmlenc#aes256-cbc"))
						: "<property-collection name=\"asymmetric_encryption\">" + property("recipientAlias", other)
								+ property("public_key_store", own + "-trust.jks") + property("public_keystore_password", "secret")
								+ "</property-collection>")
				+ "</property-collection><property-collection name=\"decryption\">" + property("isSymmetricDecryption", "" + symmetric)
				+ (symmetric ? String.format(key, "decryption", "") : "<property-collection name=\"asymmetric_decryption\">"
						+ property("public_key_store", own + ".jks") + property("public_keystore_password", "secret")
						+ "</property-collection>")
				+ "</property-collection>"
				+ "<property-collection name=\"signature\">" + property("isServerNeedSignature", "true")
				+ property("isClientNeedSignature", "true") + property("alias", own) + property("aliasPassword", "secret")
				+ property("private_keystore", own + ".jks") + property("private_keystore_pwd", "secret")
				+ property("public_keystore", own + "-trust.jks") + property("public_keystore_password", "secret")
				+ "</property-collection></global-element>";
	}

	@BeforeClass
	public static void keystoresAndFlows() throws Exception {
		deploy(false, port);
	}

	/**
	 * Keystores of a service and a client, a pair of connectors of the form given, the WSDL with
	 * the service's address on the port given, the service flow, and a flow on /caller calling it
	 * with a SOAP client.
	 */
	static void deploy(boolean symmetric, int wsdlPort) throws Exception {
		// Files from an earlier run are deleted first. keytool -genkeypair refuses an alias that
		// already exists in the keystore, and a non-zero exit fails the setup.
		new File("keystore").getAbsoluteFile().mkdirs();
		for (String party : new String[] { "service", "client" }) {
			for (String file : new String[] { party + ".jks", party + "-trust.jks", party + ".cer" }) {
				new File("keystore", file).getAbsoluteFile().delete();
			}
			// The key pairs are valid for two days, which covers one test run.
			keytool("-genkeypair", "-keystore", party + ".jks", "-storepass", "secret", "-keypass", "secret", "-alias", party,
					"-dname", "CN=" + party, "-keyalg", "RSA", "-validity", "2");
			keytool("-exportcert", "-keystore", party + ".jks", "-storepass", "secret", "-alias", party, "-file", party + ".cer");
		}
		// Cross-imports the certificates: service-trust.jks gets client.cer under the alias
		// client, and client-trust.jks gets service.cer under service. Each connector's
		// public_keystore and recipientAlias point at these entries.
		for (String[] pair : new String[][] { { "service", "client" }, { "client", "service" } }) {
			keytool("-importcert", "-noprompt", "-keystore", pair[0] + "-trust.jks", "-storepass", "secret", "-alias", pair[1],
					"-file", pair[1] + ".cer");
		}
		File global = new File("config/global.xml").getAbsoluteFile();
		global.getParentFile().mkdirs();
		Files.write(global.toPath(), ("<global-configuration>" + connector("serviceWss", "service", "client", symmetric)
				+ connector("clientWss", "client", "service", symmetric) + "</global-configuration>").getBytes("UTF-8"));
		// The WSDL address uses wsdlPort, while the service endpoint always listens on the
		// inherited port. A different wsdlPort therefore sends the client flow's calls to that
		// other port first.
		writeOrderWsdl(wsdlPort);
		run("wss", "<flow name=\"orderService\"><SOAP_inbound_endpoint id=\"in\" target=\"p1\" serviceName=\"OrderService\""
				+ " wsdlLocation=\"order.wsdl\" port=\"" + port + "\" enableHttps=\"false\" enableWS_Security=\"true\""
				+ " wsSecurity_connector_ref=\"serviceWss\"/><SOAPExtract id=\"p1\" target=\"null\"/></flow>"
				+ "<flow name=\"caller\">" + httpInbound("/caller", "p1") + "<SOAPEnvelope id=\"p1\" target=\"p2\" nsURI=\"SOAP1.1\"/>"
				+ "<SOAPClient id=\"p2\" target=\"p3\" wsdlLocation=\"order.wsdl\" timeout=\"30\" enableWS_Security=\"true\""
				+ " wsSecurity_connector_ref=\"clientWss\" enableHttps=\"false\"/><SOAPExtract id=\"p3\" target=\"null\"/></flow>");
	}

	static String plainRequest() throws IOException {
		// Sends an envelope that is neither signed nor encrypted straight to the service endpoint
		// with the getOrder SOAPAction, as a client without the connectors would.
		return post("/services/OrderService", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><o:getOrder xmlns:o=\"urn:orders\"><o:id>7</o:id></o:getOrder></soapenv:Body></soapenv:Envelope>",
				Collections.singletonMap("SOAPAction", "urn:getOrder"));
	}

	@Test
	public void signedAndEncryptedRequestIsAnswered() throws Exception {
		String answer = post("/caller", "<o:getOrder xmlns:o=\"urn:orders\"><o:id>9</o:id></o:getOrder>", null);
		// The string from post starts with the HTTP status and a colon. The id 9 must come back
		// inside the response the client flow has processed.
		assertTrue(answer, answer.startsWith("200:") && answer.contains(">9</o:id>"));
	}

	@Test
	public void plainRequestIsRefusedWithAFault() throws Exception {
		String answer = plainRequest();
		assertTrue(answer, answer.startsWith("500:") && answer.contains("Fault"));
	}

}
