/*
 * Starts a socket listener whose connections use the bytes-stream dispatch policy, with one broker
 * registered for the URI ORDERS, and sends requests to it through the socket base clients.
 * Synchronous requests get the broker's reply, an unknown URI gets return code 1, and asynchronous
 * requests reach the broker, which records each body in handled. The server and its configuration
 * are static and set up once per class. The character-header variant subclasses this test and
 * changes the configuration before calling startServer.
 */
package com.zalroren.esb.socket.file;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.base.core.InstanceFactoryRegistrant;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.socket.base.ConnectionMessage;
import com.zalroren.esb.socket.base.RequestSender;
import com.zalroren.esb.socket.base.SynchronousClient;
import com.zalroren.ua.file.server.TransactionBroker;

public class DispatchServerTest {

	/**
	 * Holds the bodies the broker has handled, in arrival order. All connections share it, so a
	 * test clears it before waiting on it.
	 */
	private static final BlockingQueue<String> handled = new LinkedBlockingQueue<String>();

	private static int port;

	/**
	 * A caller's broker for the URI ORDERS: answers "order " and the request's body.
	 */
	public static class OrdersBroker implements TransactionBroker, InstanceFactoryRegistrant {

		public String getFactoryRegistrationKey() {
			return "ORDERS";
		}

		/**
		 * Parses the raw request as a serialized file-server ConnectionMessage, records its body,
		 * and replies "order " plus the body under the same URI. A parse failure is wrapped in an
		 * IOException, the only checked exception this method declares.
		 */
		public MessageList handleRequest(byte[] request) throws java.io.IOException {
			com.zalroren.esb.socket.file.common.ConnectionMessage received;
			try {
				received = new com.zalroren.esb.socket.file.common.ConnectionMessage(request, true);
				String body = new String(received.getMessageData().getBytes());
				handled.add(body);
				com.zalroren.esb.socket.file.common.ConnectionMessage reply = new com.zalroren.esb.socket.file.common.ConnectionMessage(
						("order " + body).getBytes(), false);
				reply.setUri(received.getUri());
				reply.setSynchronous(true);
				MessageList replies = new MessageList();
				replies.addMessage(reply);
				return replies;
			} catch (com.zalroren.base.message.common.TransactionParsingException e) {
				throw new java.io.IOException(e);
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ResSystem.getConfig().setProperty("Server Connection", "MessageFormat", "BYTESSTRM");
		DispatchPolicyRegistry.registerPolicyClass(BytesStreamDispatchPolicy.class);
		BytesStreamDispatchPolicy.getBrokers().registerObject(new OrdersBroker());
		// Port 0 picks a free port, which is closed again so the listener can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		new SocketListener(port, "orders", ServerConnection.class).start(Thread.NORM_PRIORITY);
	}

	private static ConnectionMessage request(String uri, String body, boolean synchronous) throws Exception {
		ConnectionMessage request = new ConnectionMessage(body.getBytes(), false);
		request.setUri(uri);
		request.setSynchronous(synchronous);
		return request;
	}

	@Test
	public void synchronousRequestGetsTheBrokersReply() throws Exception {
		ConnectionMessage reply = SynchronousClient.sendRequest("127.0.0.1", port, request("ORDERS", "7", true));
		assertEquals("order 7", new String(reply.getMessageData().getBytes()));
		assertEquals(0, reply.getReturnCode());
		byte[] viaConnector = SocketConnector.getInstance().sendAndReceive("127.0.0.1", port, request("ORDERS", "8", true).getBytes());
		assertEquals("order 8", new String(viaConnector));
	}

	@Test
	public void uriWithoutBrokerGetsAnErrorReply() throws Exception {
		ConnectionMessage reply = SynchronousClient.sendRequest("127.0.0.1", port, request("NOBODY", "7", true));
		// No broker is registered for NOBODY, and the reply carries return code 1 instead of a
		// body.
		assertEquals(1, reply.getReturnCode());
	}

	@Test
	public void aClientThatStallsWithinAFrameIsDisconnected() throws Exception {
		Socket client = new Socket("127.0.0.1", port);
		client.getOutputStream().write("   ".getBytes());
		// past the server's 5 s read timeout
		client.setSoTimeout(20000);
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	@Test
	public void asynchronousRequestIsDispatched() throws Exception {
		handled.clear();
		RequestSender.sendRequest("127.0.0.1", port, request("ORDERS", "9", false));
		// An asynchronous request gets no reply, so the test waits up to 10 s for the broker to
		// record the body.
		assertEquals("9", handled.poll(10, TimeUnit.SECONDS));
	}
}
