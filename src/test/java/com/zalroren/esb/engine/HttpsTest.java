/*
 * Serves a flow over HTTPS and forwards its body to an HTTPS backend; both sides use the global
 * connector "tls" read from config/global.xml. keystoreAndConnector generates a key pair with
 * keytool and writes global.xml. It also starts a JDK HttpsServer backend that answers "backend
 * got " plus the body, and deploys the "secure" flow. postSecure speaks raw HTTP/1.0 over a TLS
 * socket that trusts the same keystore.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpsTest extends FlowTestSupport {

	private static File keystore;

	private static int httpsPort;

	@BeforeClass
	public static void keystoreAndConnector() throws Exception {
		keystore = new File("keystore/server.jks").getAbsoluteFile();
		keystore.getParentFile().mkdirs();
		// keytool -genkeypair adds to an existing store and refuses an alias it already holds, so
		// any old store is removed first.
		keystore.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "esb", "-dname",
				"CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keyalg", "RSA", "-validity", "2").inheritIO().start();
		// Stop at once if keytool did not exit with 0.
		assertEquals(0, keytool.waitFor());
		File global = new File("config/global.xml").getAbsoluteFile();
		global.getParentFile().mkdirs();
		// One store serves as both keystore and truststore under the password "secret", and
		// requireAuthentication is false, so callers need no certificate of their own.
		Files.write(global.toPath(), ("<global-configuration><global-element name=\"tls\" type=\"HTTPS\">"
				+ "<property-collection name=\"keystore\">" + property("keystore", "server.jks")
				+ property("keystorePassword", "secret") + property("truststore", "server.jks")
				+ property("truststorePassword", "secret") + property("keyManagerPassword", "secret") + "</property-collection>"
				+ "<property-collection name=\"keyserver\">" + property("requireAuthentication", "false")
				+ "</property-collection></global-element></global-configuration>").getBytes(StandardCharsets.UTF_8));
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(new FileInputStream(keystore), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		// No trust managers are given, so the backend asks clients for no certificate.
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which backend.getAddress().getPort() reads
		// back below.
		HttpsServer backend = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		backend.createContext("/backend", exchange -> {
			byte[] body = ("backend got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		backend.start();
		// freePort closes its probe socket, so the port is free again for the flow's connector.
		httpsPort = freePort();
		run("secure", "<flow name=\"secure\"><HTTP_inbound_endpoint id=\"in\" target=\"p1\" immediatelyACK=\"false\" port=\""
				+ httpsPort + "\" path=\"/secure\" enableHttps=\"true\" httpsConnector_ref=\"tls\"/>"
				+ "<HTTPOUT id=\"p1\" target=\"null\" url=\"https://127.0.0.1:" + backend.getAddress().getPort()
				+ "/backend\" method=\"POST\" timeout=\"10\" enableHttps=\"true\" httpsConnector_ref=\"tls\"/></flow>");
	}

	/**
	 * Builds one property element of the global configuration, with a single propertyvalue.
	 */
	private static String property(String name, String value) {
		return "<property name=\"" + name + "\"><propertyvalue>" + value + "</propertyvalue></property>";
	}

	/**
	 * @return the status line and the body of the answer
	 */
	private static String[] postSecure(int toPort, String path, String body) throws Exception {
		KeyStore trusted = KeyStore.getInstance("JKS");
		trusted.load(new FileInputStream(keystore), "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		// a socket of its own: the JDK's HTTPS client would set up the default SSL context before the
		// flow's HTTPOUT names its truststore
		try (java.net.Socket socket = context.getSocketFactory().createSocket("127.0.0.1", toPort)) {
			socket.getOutputStream().write(("POST " + path + " HTTP/1.0\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
					.getBytes(StandardCharsets.UTF_8));
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The status line runs up to the first CRLF; the body starts after the blank line and
			// is trimmed.
			return new String[] { answer.substring(0, answer.indexOf("\r\n")), answer.substring(answer.indexOf("\r\n\r\n") + 4).trim() };
		}
	}

	@Test
	public void httpsFlowIsServedAndHttpOutTrustsTheConnector() throws Exception {
		String[] answer = postSecure(httpsPort, "/secure", "<o><id>5</id></o>");
		assertEquals("HTTP/1.1 200 OK", answer[0]);
		// The backend's answer travels back through HTTPOUT and the inbound endpoint unchanged.
		assertEquals("backend got <o><id>5</id></o>", answer[1]);
	}

	@Test
	public void aLaterHttpsFlowIsServedAndAFailedCallLeavesNoStoreSettings() throws Exception {
		// The HTTPOUT below targets a fresh freePort() with nothing listening on it, so the
		// outbound call fails.
		int laterPort = freePort();
		run("later", "<flow name=\"later\"><HTTP_inbound_endpoint id=\"in\" target=\"p1\" immediatelyACK=\"false\" port=\""
				+ laterPort + "\" path=\"/later\" enableHttps=\"true\" httpsConnector_ref=\"tls\"/>"
				+ "<HTTPOUT id=\"p1\" target=\"null\" url=\"https://127.0.0.1:" + freePort()
				+ "/backend\" method=\"POST\" timeout=\"10\" enableHttps=\"true\" httpsConnector_ref=\"tls\"/></flow>");
		// The failed outbound call comes back to the caller as status 417.
		assertEquals("HTTP/1.1 417 Expectation Failed", postSecure(laterPort, "/later", "<o/>")[0]);
		// After the failure, no keystore system property has been left set in the JVM.
		assertNull(System.getProperty("javax.net.ssl.keyStore"));
	}
}
