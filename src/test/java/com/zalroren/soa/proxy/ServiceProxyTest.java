/*
 * Runs ServiceProxy end to end against a flow that listens on a socket, records each payload and
 * answers through the REPLY stylesheet. Setup starts that flow once on free ports. It writes the
 * same factory configuration in two places: under config and under registry/orderService. It also
 * writes cm/Shop/Orders.ini, which points to the copy under config. Each test writes proxy.ini and
 * reinitializes the proxy, so that ini decides which source supplies the URIs. The sendReceive
 * helper retries on SOAException before giving up.
 */
package com.zalroren.soa.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAFactory;
import com.zalroren.soa.message.SOASockMessage;
import com.zalroren.soa.message.command.SOAMessageCommandException;

import example.OrderReply;
import example.OrderRequest;
import demo.RecordingComponent;

public class ServiceProxyTest extends FlowTestSupport {

	/**
	 * Answers an SOA message with one whose payload, wrapped as CDATA text, is an order reply of its
	 * id; for the id "plain" it answers plain text.
	 */
	private static final String REPLY = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><xsl:variable name=\"id\" select=\"substring-before(substring-after("
			+ "/soa-message/soa-payload, '&lt;id&gt;'), '&lt;/id&gt;')\"/><xsl:choose><xsl:when test=\"$id = 'plain'\">"
			+ "plain text</xsl:when><xsl:otherwise><soa-message><soa-header soa-status-code=\"0\">"
			+ "<xsl:copy-of select=\"/soa-message/soa-header/requester-locale\"/><URI><xsl:value-of"
			+ " select=\"/soa-message/soa-header/URI\"/></URI></soa-header><soa-payload>&lt;![CDATA[&lt;order-reply"
			+ " status-code=\"<xsl:value-of select=\"number($id = 'bad')\"/>\"&gt;&lt;id&gt;<xsl:value-of select=\"$id\"/>"
			+ "&lt;/id&gt;&lt;/order-reply&gt;]]&amp;gt;</soa-payload></soa-message></xsl:otherwise></xsl:choose></xsl:template>"
			+ "</xsl:stylesheet>";

	/**
	 * Builds a socket-transport description on loopback; the flag sets is-synchronous, and zip and
	 * encryption stay off.
	 */
	private static String description(String uri, boolean synchronous, int port) {
		return "<soa-message-description is-synchronous=\"" + synchronous + "\"><URI>" + uri + "</URI>"
				+ "<security is-zipped=\"false\" is-encrypted=\"false\"/><transport><transport-in-use>SOCKET</transport-in-use>"
				+ "<socket-description><IPAddress>127.0.0.1</IPAddress><IPPort>" + port + "</IPPort></socket-description>"
				+ "</transport></soa-message-description>";
	}

	/**
	 * Two URIs on the same port: ORDERS for request and reply, ORDERS.ASYNC for one-way sends.
	 */
	private static String factoryConfiguration(int port) {
		return "<soa-message-factory-configuration>" + description("ORDERS", true, port)
				+ description("ORDERS.ASYNC", false, port) + "</soa-message-factory-configuration>";
	}

	@BeforeClass
	public static void socketNodeAndConfiguration() throws Exception {
		// Every description uses syPort; the node's asyPort also gets a free port but no URI names
		// it.
		int syPort = freePort();
		write("reply.xsl", REPLY);
		// The socket endpoint passes each message to RecordingComponent, then to the XSLT
		// transformer built from REPLY. headerLength 11 with includeHeaderLength true sets the
		// node's framing.
		run("soa", "<flow name=\"soa\"><Socket_inbound_endpoint id=\"soaNode\" target=\"p1\" syPort=\"" + syPort + "\" asyPort=\""
				+ freePort() + "\" headerLength=\"11\" includeHeaderLength=\"true\"/>"
				+ "<java_component id=\"p1\" target=\"p2\" className=\"demo.RecordingComponent\"/>"
				+ "<XSLT_transformer id=\"p2\" target=\"null\" xslFilePath=\"" + new File(work, "reply.xsl") + "\"/></flow>");
		// The same configuration, reachable by the direct file, the registry directory and the
		// configuration manager ini.
		write("config/soafactory.xml", factoryConfiguration(syPort));
		write("registry/orderService/SoaMessageFactoryConfiguration.xml", factoryConfiguration(syPort));
		write("cm/Shop/Orders.ini", "[SoaClient]\nUseRegistryCenter=No\nSoaFactoryConfigurationFile=config/soafactory.xml\n");
	}

	/**
	 * Writes proxy.ini with WorkPath set to the work directory plus the given sections. It shuts
	 * the SOA client down before initializing, so each test starts from its own ini.
	 */
	private static void initialize(String ini) throws Exception {
		File file = write("proxy.ini", "[System Environment]\nWorkPath=" + work + File.separator + "\n" + ini);
		SOAFactory.shutdownClient();
		ServiceProxy.getInstance().initialize(file.getPath());
	}

	/**
	 * Makes at most 51 attempts (i from 0 to 50), sleeping 200 ms after each failure, and rethrows
	 * the last SOAException; returns the id of the OrderReply.
	 */
	private static String sendReceive(String id) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return ((OrderReply) ServiceProxy.getInstance().sendReceive("tester", "ORDERS", new OrderRequest(id),
						OrderReply.class)).getId();
			} catch (SOAException notYet) {
				if (i == 50) {
					throw notYet;
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void proxySendsAndReceivesThroughASocketNode() throws Exception {
		// With both UseConfigurationManager and UseRegistryCenter off, the proxy reads
		// config/soafactory.xml under WorkPath.
		initialize("[Business Domain]\nUseConfigurationManager=No\n[SoaClient]\nUseRegistryCenter=No\n"
				+ "SoaFactoryConfigurationFile=config/soafactory.xml\n");
		assertTrue(SOAFactory.getInstance().getSOAMessage("ORDERS", "tester") instanceof SOASockMessage);
		// REPLY echoes the id, so sending 7 gets 7 back.
		assertEquals("7", sendReceive("7"));
		try {
			// For the id bad, number($id = 'bad') in the stylesheet writes status-code 1 into the
			// order reply. The proxy then raises SOAMessageCommandException.
			sendReceive("bad");
			fail("status 1 is an error");
		} catch (SOAMessageCommandException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("status code: 1"));
		}
		try {
			// For the id plain, the node answers plain text, which fails unmarshalling. This call
			// is made without the retry helper so that the exception reaches the test.
			ServiceProxy.getInstance().sendReceive("tester", "ORDERS", new OrderRequest("plain"), OrderReply.class);
			fail("plain text is not an SOA message");
		} catch (SOAException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("unmarshal"));
		}
		RecordingComponent.RECORDED.clear();
		// The one-way send gets no reply; the recorded payload shows that the request reached the
		// node, with its XML escaped inside the SOA message.
		ServiceProxy.getInstance().send("tester", "ORDERS.ASYNC", new OrderRequest("9"));
		assertTrue(RecordingComponent.RECORDED.poll(10, TimeUnit.SECONDS).contains("&lt;id&gt;9&lt;/id&gt;"));
		ServiceProxy.getInstance().shutdown();
	}

	@Test
	public void configurationFromTheStandIns() throws Exception {
		// BusinessEntityName Shop and ServiceName Orders select cm/Shop/Orders.ini, which points
		// back to config/soafactory.xml.
		initialize("[Business Domain]\nUseConfigurationManager=Yes\nBusinessEntityName=Shop\nServiceName=Orders\n"
				+ "[Configuration Manager]\nDirectory=" + new File(work, "cm") + "\n");
		assertEquals("11", sendReceive("11"));
		// RegisteredServiceName orderService selects
		// registry/orderService/SoaMessageFactoryConfiguration.xml; the distinct ids 11 and 12
		// tell the two answers apart.
		initialize("[Business Domain]\nUseConfigurationManager=No\n[SoaClient]\nUseRegistryCenter=Yes\n"
				+ "RegisteredServiceName=orderService\n[Registry Center]\nDirectory=" + new File(work, "registry") + "\n");
		assertEquals("12", sendReceive("12"));
	}

	@Test
	public void errorResponseIsMarshalled() {
		// The timeout exception's SOA-116 code must appear inside a marshalled soa-message; no
		// socket is involved.
		String error = SOAFactory.getInstance().getSOAErrorResponseMessageMarshalled("<o/>", SOAException.forTimeoutError("late"));
		assertTrue(error, error.contains("SOA-116") && error.contains("<soa-message"));
	}
}
