/*
 * Starts a JMS broker through MQQueueManagerStandIn on a free port and writes a global
 * JMSConnector, mq1, pointing at it. It then runs three flows: a queue flow that answers with the
 * order id, an HTTP flow that sends to that queue and waits on Q.REPLIES, and one that sends to a
 * queue no flow reads. The last test bypasses the engine and sends through a plain ActiveMQ client
 * to reach the same broker. The broker is stopped once all tests have run.
 */
package com.zalroren.esb.protocol.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.mq.MQQueueManagerStandIn;
import com.zalroren.esb.engine.FlowTestSupport;

public class JMSFlowTest extends FlowTestSupport {

	private static BrokerService broker;

	/**
	 * Kept in a field because the dead-letter test connects to the same port directly.
	 */
	private static int brokerPort;

	@BeforeClass
	public static void brokerAndFlows() throws Exception {
		brokerPort = freePort();
		broker = MQQueueManagerStandIn.start(brokerPort);
		File global = new File("config/global.xml").getAbsoluteFile();
		global.getParentFile().mkdirs();
		java.nio.file.Files.write(global.toPath(), ("<global-configuration><global-element name=\"mq1\" type=\"JMSConnector\">"
				+ property("qMgrType", "1") + property("qMgrHost", "127.0.0.1") + property("qMgrPort", "" + brokerPort)
				+ property("qMgrChannelName", "CH") + property("qMgr", "QM") + "</global-element></global-configuration>")
				.getBytes("UTF-8"));
		// The orders flow has both hasResponse and useReplyTo on, and its payload becomes the text
		// of /order/id. This lets /send, with receiveResponse on, get 7 back for
		// <order><id>7</id></order>. The nobody flow has the shortest timeout so its wait ends
		// quickly.
		run("jms", "<flow name=\"orders\"><JMS_inbound_endpoint id=\"ordersQueue\" target=\"p1\" qReceiveQName=\"Q.ORDERS\""
				+ " MQ_ref=\"mq1\" useTopic=\"false\" hasResponse=\"true\" useReplyTo=\"true\"/>"
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"@{/order/id}\"/></flow>"
				+ "<flow name=\"send\">" + httpInbound("/send", "out")
				+ "<JMSOUT id=\"out\" target=\"null\" qSendQName=\"Q.ORDERS\" qReceiveQName=\"Q.REPLIES\" MQ_ref=\"mq1\""
				+ " useTopic=\"false\" receiveResponse=\"true\" timeout=\"10\"/></flow>"
				+ "<flow name=\"nobody\">" + httpInbound("/nobody", "out2")
				+ "<JMSOUT id=\"out2\" target=\"null\" qSendQName=\"Q.NOBODY\" qReceiveQName=\"Q.NOREPLY\" MQ_ref=\"mq1\""
				+ " useTopic=\"false\" receiveResponse=\"true\" timeout=\"1\"/></flow>");
	}

	private static String property(String name, String value) {
		return "<property name=\"" + name + "\"><propertyvalue>" + value + "</propertyvalue></property>";
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void jmsOutGetsTheReplyOfTheQueueFlow() throws Exception {
		assertEquals("200:7", post("/send", "<order><id>7</id></order>", null));
	}

	@Test
	public void aTimeoutIsTheFlowsError() throws Exception {
		String answer = post("/nobody", "<order/>", null);
		// With no reader on Q.NOBODY, the wait runs out and the flow answers 417 with a No reply
		// message.
		assertTrue(answer, answer.startsWith("417:") && answer.contains("No reply"));
	}

	@Test
	public void aMessageThatCannotBeReadGoesToTheErrorQueue() throws Exception {
		// A plain ActiveMQ connection sends a message the engine did not produce.
		javax.jms.Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer errors = session.createConsumer(session.createQueue("SYSTEM.DEAD.LETTER.QUEUE"));
		// An ObjectMessage holding an Integer is not the payload the orders flow is built to read.
		ObjectMessage unreadable = session.createObjectMessage(Integer.valueOf(1));
		session.createProducer(session.createQueue("Q.ORDERS")).send(unreadable);
		// The receive waits up to 20 seconds and returns null on timeout, which makes
		// assertNotNull fail.
		Message dead = errors.receive(20000);
		// The connection is closed before the assertion, so a failed check still leaves no
		// connection open.
		connection.close();
		assertNotNull(dead);
	}
}
