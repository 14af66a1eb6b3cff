/*
 * Exercises SOA messages over two transports: files, and an in-memory ActiveMQ broker that
 * MQQueueManagerStandIn starts. Setup runs once per class and fills shared static state that every
 * test reads. It picks a free port and starts the broker on it. It points three sections of
 * ResSystem's configuration at that broker. It then writes a factory configuration with three
 * URIs, which SOAFactory loads. The file test writes the response file ahead of the request. The
 * MQ tests play the far side themselves with a JMS consumer on the request queue. They reply to
 * the request's reply-to queue, with the request's message id as the correlation id.
 */
package com.zalroren.soa.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.mq.MQQueueManagerStandIn;
import com.zalroren.base.core.ResSystem;

public class SOAMessageTransportTest {

	/**
	 * Started once in brokerAndConfiguration and stopped in stopBroker; shared by all tests.
	 */
	private static BrokerService broker;

	/**
	 * Used both as every section's qMgrPort and by each test's own JMS connection, so both sides
	 * reach the same broker.
	 */
	private static int brokerPort;

	/**
	 * Temporary directory holding the factory configuration and the file transport's request and
	 * response files.
	 */
	private static File dir;

	/**
	 * Builds one soa-message-description with is-synchronous always true and encryption always
	 * off. The details text is inserted verbatim after transport-in-use, so it must be the
	 * transport's own description element.
	 */
	private static String description(String uri, String transport, String zipped, String details) {
		return "<soa-message-description is-synchronous=\"true\"><URI>" + uri + "</URI><security is-zipped=\"" + zipped
				+ "\" is-encrypted=\"false\"/><transport><transport-in-use>" + transport + "</transport-in-use>" + details
				+ "</transport></soa-message-description>";
	}

	@BeforeClass
	public static void brokerAndConfiguration() throws Exception {
		// Binding port 0 lets the operating system choose a free port; the socket is closed at
		// once so the broker can bind that port.
		ServerSocket free = new ServerSocket(0);
		brokerPort = free.getLocalPort();
		free.close();
		// Starts a non-persistent broker on loopback at that port and returns only once it is
		// running.
		broker = MQQueueManagerStandIn.start(brokerPort);
		dir = Files.createTempDirectory("soa").toFile();
		// Each of the three sections gets the broker's loopback host and port.
		for (String section : new String[] { "SoaMqClient", "ordersPool", "quietPool" }) {
			ResSystem.getConfig().setProperty(section, "qMgrHost", "127.0.0.1");
			ResSystem.getConfig().setProperty(section, "qMgrPort", "" + brokerPort);
		}
		// ordersPool sends to SOA.IN, the queue the MQ tests consume, and names SOA.OUT as its
		// receive queue.
		ResSystem.getConfig().setProperty("ordersPool", "qSendQName", "SOA.IN");
		ResSystem.getConfig().setProperty("ordersPool", "qReceiveQName", "SOA.OUT");
		ResSystem.getConfig().setProperty("ordersPool", "qUseMessageID", "YES");
		// quietPool's queues have no reader, so a synchronous request through it can only end by
		// timeout; qTimeout is set to 1 to bound that wait.
		ResSystem.getConfig().setProperty("quietPool", "qSendQName", "QUIET.IN");
		ResSystem.getConfig().setProperty("quietPool", "qReceiveQName", "QUIET.OUT");
		ResSystem.getConfig().setProperty("quietPool", "qTimeout", "1");
		File configuration = new File(dir, "soafactory.xml");
		// ORDERS.FILE uses unzipped file transport inside dir; ORDERS.MQ and ORDERS.QUIET are
		// zipped MQ messages bound to ordersPool and quietPool by pool name.
		Files.write(configuration.toPath(), ("<soa-message-factory-configuration>"
				+ description("ORDERS.FILE", "FILE", "false", "<file-description><request-file-name>" + new File(dir, "request.xml")
						+ "</request-file-name><response-file-name>" + new File(dir, "response.xml")
						+ "</response-file-name></file-description>")
				+ description("ORDERS.MQ", "MQ", "true", "<MQDescription><connector-pool-name>ordersPool</connector-pool-name>"
						+ "</MQDescription>")
				+ description("ORDERS.QUIET", "MQ", "true", "<MQDescription><connector-pool-name>quietPool</connector-pool-name>"
						+ "</MQDescription>")
				+ "</soa-message-factory-configuration>").getBytes(StandardCharsets.UTF_8));
		// Loads the three URIs so that getSOAMessage can resolve them in every test.
		SOAFactory.getInstance().initConfiguration(configuration.getPath());
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void fileMessageWritesTheRequestAndReadsTheResponse() throws Exception {
		// The response is built for the same URI and marshalled into response.xml before the
		// request is sent, so the file is already there when sendReceive reads it.
		SOAMessage response = SOAFactory.getInstance().getSOAMessage("ORDERS.FILE", "tester");
		response.setPayload("<reply/>");
		Files.write(new File(dir, "response.xml").toPath(), response.marshal().getBytes(StandardCharsets.UTF_8));
		SOAMessage request = SOAFactory.getInstance().getSOAMessage("ORDERS.FILE", "tester");
		assertTrue(request instanceof SOAFileMessage);
		request.setPayload("<order/>");
		assertEquals("<reply/>", request.sendReceive().getPayload());
		// The request file holds the marshalled request, which carries its URI.
		assertTrue(new String(Files.readAllBytes(new File(dir, "request.xml").toPath())).contains("ORDERS.FILE"));
	}

	@Test
	public void mqMessageWithAZippedPayloadGetsTheReply() throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer requests = session.createConsumer(session.createQueue("SOA.IN"));
		// The responder stands in for the service. It unzips the request payload, prefixes it with
		// "got " and answers on the request's reply-to queue.
		Thread responder = new Thread(() -> {
			try {
				// If no request comes within 20 seconds, receive returns null. Exceptions here end
				// only this thread; the main thread sees just a missing reply.
				BytesMessage request = (BytesMessage) requests.receive(20000);
				byte[] body = new byte[(int) request.getBodyLength()];
				request.readBytes(body);
				SOAMessage received = new SOAMQMessage();
				// The body is a marshalled SOA message whose payload is still zipped, hence the
				// unzip below.
				received.unmarshal(new String(body));
				SOAMessage reply = new SOAMQMessage();
				reply.setURI(received.getURI());
				reply.setPayload("got " + com.zalroren.base.util.ZIPFunctions.unzip(received.getPayload()));
				BytesMessage answer = session.createBytesMessage();
				answer.writeBytes(reply.marshal().getBytes());
				// The correlation id, copied from the request's message id, ties the answer to the
				// waiting request.
				answer.setJMSCorrelationID(request.getJMSMessageID());
				session.createProducer(request.getJMSReplyTo()).send(answer);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		responder.start();
		SOAMessage request = SOAFactory.getInstance().getSOAMessage("ORDERS.MQ", "tester");
		assertTrue(request instanceof SOAMQMessage);
		request.setPayload("<order/>");
		assertEquals("got <order/>", request.sendReceive().getPayload());
		// join makes sure the responder has finished before the connection is closed.
		responder.join();
		connection.close();
	}

	@Test
	public void zippedMessagesKeepTheirPayloadWhenSentAndWhenUnanswered() throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer requests = session.createConsumer(session.createQueue("SOA.IN"));
		SOAMessage event = SOAFactory.getInstance().getSOAMessage("ORDERS.MQ", "tester");
		// As an asynchronous message, send only puts it on the queue and waits for no reply.
		event.setIsSynchronous(false);
		event.setPayload("<event/>");
		event.send();
		// The sender's own object must still hold the unzipped payload after send, although the
		// copy on the wire is zipped.
		assertEquals("<event/>", event.getPayload());
		BytesMessage sent = (BytesMessage) requests.receive(10000);
		byte[] body = new byte[(int) sent.getBodyLength()];
		sent.readBytes(body);
		SOAMessage received = new SOAMQMessage();
		received.unmarshal(new String(body));
		// Unzipping the wire copy must give back the original payload.
		assertEquals("<event/>", com.zalroren.base.util.ZIPFunctions.unzip(received.getPayload()));
		connection.close();

		// ORDERS.QUIET's queues have no reader, so sendReceive must throw SOAException. After it
		// throws, the payload must still be the unzipped original.
		SOAMessage unanswered = SOAFactory.getInstance().getSOAMessage("ORDERS.QUIET", "tester");
		unanswered.setPayload("<order/>");
		try {
			unanswered.sendReceive();
			fail("no reply was sent");
		} catch (SOAException timedOut) {
			assertEquals("<order/>", unanswered.getPayload());
		}
	}

	@Test
	public void aBinaryReplyComesBackAsSent() throws Exception {
		// Arbitrary bytes that must come back byte for byte; the responder writes them raw, not as
		// an SOA message.
		byte[] binary = { (byte) 0xC3, (byte) 0x28, (byte) 0xFF, 0, 7 };
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The BINARY queues passed to sendReceiveOnQueues are used in place of ordersPool's SOA.IN
		// and SOA.OUT, and only this responder reads BINARY.IN.
		MessageConsumer requests = session.createConsumer(session.createQueue("BINARY.IN"));
		Thread responder = new Thread(() -> {
			try {
				javax.jms.Message request = requests.receive(20000);
				BytesMessage answer = session.createBytesMessage();
				answer.writeBytes(binary);
				answer.setJMSCorrelationID(request.getJMSMessageID());
				session.createProducer(request.getJMSReplyTo()).send(answer);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		responder.start();
		// Calls the connector directly with the pool name, the request bytes, a timeout of 20 and
		// the two queue names, with no SOA marshalling on either side.
		assertArrayEquals(binary, com.zalroren.esb.mq.connector.SoaMqConnector.getInstance().sendReceiveOnQueues("ordersPool",
				"<order/>".getBytes(), 20, "BINARY.IN", "BINARY.OUT"));
		responder.join();
		connection.close();
	}
}
