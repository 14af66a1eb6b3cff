/*
 * Runs a flow with a durable subscription to the NEWS topic that records each message, and an HTTP
 * flow that publishes its body to NEWS. The test then checks that the recorded payload arrives and
 * that the broker holds exactly one durable subscription.
 */
package com.zalroren.esb.protocol.jms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.mq.MQQueueManagerStandIn;
import com.zalroren.esb.engine.FlowTestSupport;

import demo.RecordingComponent;

public class JMSTopicFlowTest extends FlowTestSupport {

	private static BrokerService broker;

	@BeforeClass
	public static void brokerAndFlows() throws Exception {
		int brokerPort = freePort();
		broker = MQQueueManagerStandIn.start(brokerPort);
		File global = new File("config/global.xml").getAbsoluteFile();
		global.getParentFile().mkdirs();
		// Only host and port are given, unlike JMSFlowTest, so the connector's other settings take
		// their defaults.
		java.nio.file.Files.write(global.toPath(), ("<global-configuration><global-element name=\"mq1\" type=\"JMSConnector\">"
				+ "<property name=\"qMgrHost\"><propertyvalue>127.0.0.1</propertyvalue></property>"
				+ "<property name=\"qMgrPort\"><propertyvalue>" + brokerPort + "</propertyvalue></property>"
				+ "</global-element></global-configuration>").getBytes("UTF-8"));
		// The clientID names the durable subscription the broker keeps for this flow.
		run("topics", "<flow name=\"news\"><JMS_inbound_endpoint id=\"newsTopic\" target=\"p1\" qReceiveQName=\"NEWS\""
				+ " MQ_ref=\"mq1\" useTopic=\"true\" durable=\"true\" clientID=\"esb-news\"/>"
				+ "<java_component id=\"p1\" target=\"null\" className=\"demo.RecordingComponent\"/></flow>"
				+ "<flow name=\"publish\">" + httpInbound("/publish", "out") + "<JMSOUT id=\"out\" target=\"null\""
				+ " qSendQName=\"NEWS\" MQ_ref=\"mq1\" useTopic=\"true\"/></flow>");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void jmsOutPublishesToTheDurableTopicSubscriber() throws Exception {
		String received = null;
		// The topic does not keep messages published before the subscription exists, so the test
		// publishes again each round. It waits 200 ms per poll, for at most 50 rounds, roughly ten
		// seconds.
		for (int i = 0; i < 50 && received == null; i++) {
			post("/publish", "<news/>", null);
			received = RecordingComponent.RECORDED.poll(200, TimeUnit.MILLISECONDS);
		}
		assertEquals("<news/>", received);
		// Exactly one durable subscriber on NEWS shows that the subscription was made durable and
		// created only once.
		assertEquals(1, ((org.apache.activemq.broker.region.Topic) broker.getDestination(
				new org.apache.activemq.command.ActiveMQTopic("NEWS"))).getDurableTopicSubs().size());
	}
}
