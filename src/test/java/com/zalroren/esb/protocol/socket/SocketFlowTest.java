/*
 * Deploys a socket inbound flow that records each incoming payload and answers with its /order/id.
 * The flow is driven by the socket client classes, by SocketConnector, and by HTTP flows whose
 * SocketClient node forwards to it. The setup waits until the node accepts a request and then
 * empties RecordingComponent.RECORDED, so each test sees only its own messages. All tests share
 * syPort.
 */
package com.zalroren.esb.protocol.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;
import com.zalroren.esb.socket.base.ConnectionMessage;
import com.zalroren.esb.socket.base.RequestSender;
import com.zalroren.esb.socket.base.SynchronousClient;
import com.zalroren.esb.socket.connector.SocketConnector;

import demo.RecordingComponent;

public class SocketFlowTest extends FlowTestSupport {

	private static int syPort;

	@BeforeClass
	public static void socketFlow() throws Exception {
		syPort = freePort();
		run("socket", "<flow name=\"socket\"><Socket_inbound_endpoint id=\"ordersNode\" target=\"p1\" syPort=\"" + syPort
				+ "\" asyPort=\"" + freePort() + "\" headerLength=\"11\" includeHeaderLength=\"true\"/>"
				+ "<java_component id=\"p1\" target=\"p2\" className=\"demo.RecordingComponent\"/>"
				+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"@{/order/id}\"/></flow>");
		// Retries until the node listens. Each refused attempt waits 200 ms, and the 51st failure
		// is rethrown, about 10 s in all.
		for (int i = 0; ; i++) {
			try {
				SynchronousClient.sendRequest("127.0.0.1", syPort, new ConnectionMessage("<order/>".getBytes(), false));
				break;
			} catch (java.io.IOException notYet) {
				if (i == 50) {
					throw notYet;
				}
				Thread.sleep(200);
			}
		}
		RecordingComponent.RECORDED.clear();
	}

	private static String socketClientFlow(String name, boolean receiveResponse) {
		return "<flow name=\"" + name + "\">" + httpInbound("/" + name, name + "Out")
				+ "<SocketClient id=\"" + name + "Out\" target=\"null\" ip=\"127.0.0.1\" port=\"" + syPort
				+ "\" headerLength=\"11\" timeout=\"10\" includeHeaderLength=\"true\" receiveResponse=\"" + receiveResponse
				+ "\"/></flow>";
	}

	@Test
	public void socketNodeAnswersThroughTheFlow() throws Exception {
		ConnectionMessage reply = SynchronousClient.sendRequest("127.0.0.1", syPort,
				new ConnectionMessage("<order><id>7</id></order>".getBytes(), false));
		// The reply body is the id picked out by the set_payload_transformer, here 7.
		assertEquals("7", new String(reply.getMessageData().getBytes()));
		assertEquals("7", new String(SocketConnector.getInstance().sendAndReceive("127.0.0.1", syPort,
				"<order><id>7</id></order>".getBytes())));
		// Nothing listens on a fresh free port, and sendAndReceive reports that by returning null,
		// not by throwing.
		assertNull(SocketConnector.getInstance().sendAndReceive("127.0.0.1", freePort(), "<order/>".getBytes()));
	}

	@Test
	public void socketClientCarriesTheReplyOn() throws Exception {
		run("client", socketClientFlow("client", true));
		assertEquals("200:8", post("/client", "<order><id>8</id></order>", null));
	}

	@Test
	public void eachMessageGoesToItsOwnPort() throws Exception {
		// The port is an XPath into the payload, so each message chooses its own target. One names
		// a free port and fails; the other names syPort and gets its id back.
		run("byport", "<flow name=\"byport\">" + httpInbound("/byport", "byportOut")
				+ "<SocketClient id=\"byportOut\" target=\"null\" ip=\"127.0.0.1\" port=\"@{/order/port}\" headerLength=\"11\""
				+ " timeout=\"10\" includeHeaderLength=\"true\" receiveResponse=\"true\"/></flow>");
		assertFalse(post("/byport", "<order><id>8</id><port>" + freePort() + "</port></order>", null).startsWith("200:"));
		assertEquals("200:9", post("/byport", "<order><id>9</id><port>" + syPort + "</port></order>", null));
	}

	@Test
	public void aClientThatStallsWithinAFrameIsDisconnected() throws Exception {
		Socket client = new Socket("127.0.0.1", syPort);
		// Three bytes are fewer than the 11-byte header, so the node waits inside a frame until it
		// gives up and closes. read returning -1 is that close.
		client.getOutputStream().write("   ".getBytes());
		// past the node's 5 s read timeout
		client.setSoTimeout(20000);
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	@Test
	public void oneWaySendsReachTheNode() throws Exception {
		RecordingComponent.RECORDED.clear();
		run("oneway", socketClientFlow("oneway", false));
		post("/oneway", "<order><id>1</id></order>", null);
		RequestSender.sendRequest("127.0.0.1", syPort, new ConnectionMessage("<order><id>2</id></order>".getBytes(), false));
		SocketConnector.getInstance().sendOnly("127.0.0.1", syPort, "<order><id>3</id></order>".getBytes());
		// The three sends arrive in no fixed order, so they are compared as a set. A poll that
		// times out after 20 s adds null, and the comparison then fails.
		Set<String> received = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			received.add(RecordingComponent.RECORDED.poll(20, TimeUnit.SECONDS));
		}
		assertEquals(new HashSet<String>(Arrays.asList("<order><id>1</id></order>", "<order><id>2</id></order>",
				"<order><id>3</id></order>")), received);
	}
}
