/*
 * Tests FlowShell, which reads an environment.ini, starts the nodes named under [Business Domain]
 * and serves the flows found in repository/flows. install builds a temporary installation with
 * that ini, a socket.xml carrying any given flow, and an orders.xml HTTP flow on /orders. One test
 * runs main in a thread of the test JVM and stops it with a shutdown file. The others start
 * FlowShell as a child JVM and check its answers or its System.log. Servers are reached by
 * polling, because start-up takes time.
 */
package com.zalroren.esb.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

import com.ibm.mq.MQQueueManagerStandIn;

import com.zalroren.esb.engine.FlowTestSupport;
import com.zalroren.esb.protocol.server.SOAFlowMessageDispatchPolicy;
import com.zalroren.esb.socket.base.ConnectionMessage;
import com.zalroren.esb.socket.base.SynchronousClient;

public class FlowShellTest {

	private static File install(String businessDomain, int port) throws IOException {
		return install(businessDomain, port, "", "");
	}

	/**
	 * environment.ini gets the work path, the HTTP server port, the business domain lines, and log
	 * sections for errors (System.log) and statistics (stats.log) under root/logs. The ini
	 * argument is appended as further sections. socket.xml is always written, and stays empty
	 * unless socketFlow is given.
	 */
	private static File install(String businessDomain, int port, String ini, String socketFlow) throws IOException {
		File root = Files.createTempDirectory("esb-install").toFile();
		File config = new File(root, "config");
		new File(root, "repository/flows").mkdirs();
		config.mkdirs();
		String logs = new File(root, "logs").getPath();
		Files.write(new File(config, "environment.ini").toPath(), ("[System Environment]\nWorkPath=" + root.getPath()
				+ "\n[Http Server]\nServerPort=" + port + "\n[Business Domain]\n" + businessDomain
				+ "\n[HttpNode]\nTransportInUse=HTTP\n[Error Log]\nDirectory=" + logs + "\nFilename=System\n"
				+ "[MQ Stats Log]\nDirectory=" + logs + "\nFilename=stats\n" + ini).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "repository/flows/socket.xml").toPath(), ("<ResESB name=\"socket\">" + socketFlow
				+ "</ResESB>").getBytes(StandardCharsets.UTF_8));
		// The orders flow answers a POST to /orders with the order's id. Its port attribute is the
		// same port as the [Http Server] section.
		Files.write(new File(root, "repository/flows/orders.xml").toPath(), ("<ResESB name=\"orders\"><flow name=\"orders\">"
				+ "<HTTP_inbound_endpoint id=\"in\" target=\"p1\" immediatelyACK=\"false\" port=\"" + port
				+ "\" path=\"/orders\" enableHttps=\"false\"/>"
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"@{/order/id}\"/></flow></ResESB>")
				.getBytes(StandardCharsets.UTF_8));
		return root;
	}

	private static String post(int port, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/orders").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		in.transferTo(answer);
		// trim drops any whitespace around the answer so it can be compared with the bare id.
		return answer.toString("UTF-8").trim();
	}

	@Test
	public void servesTheRepositoryFlowsUntilTheShutdownRequest() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File root = install("AppRegistryKey_1=HttpNode", port);
		// user.dir is set to the config directory for the in-process run. The child JVMs get the
		// same through their working directory.
		System.setProperty("user.dir", new File(root, "config").getPath());
		Thread broker = new Thread(() -> FlowShell.main(new String[] { new File(root, "config/environment.ini").getPath() }));
		broker.start();
		String answer = null;
		// Retries up to 100 times, 200 ms apart, about 20 s, until the HTTP server answers.
		// Connection errors count as not started yet.
		for (int i = 0; i < 100 && answer == null; i++) {
			try {
				answer = post(port, "<order><id>9</id></order>");
			} catch (IOException notYet) {
				Thread.sleep(200);
			}
		}
		assertEquals("9", answer);

		// Creating the shutdown file in the work path is the request that ends main. The thread
		// must be done within 20 s, and the statistics log must have been written by then.
		new File(root, "shutdown").createNewFile();
		broker.join(20000);
		assertFalse(broker.isAlive());
		String stats = new String(Files.readAllBytes(new File(root, "logs/stats.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(stats, stats.contains("Total txs sent"));
	}

	private static Process start(File root) throws IOException {
		// Runs FlowShell in a child JVM on the same class path, with config as the working
		// directory so the relative environment.ini resolves. Its output is discarded, and the
		// tests read System.log instead.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), FlowShell.class.getName(), "environment.ini")
				.directory(new File(root, "config")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	private static String systemLog(File root) throws IOException {
		return new String(Files.readAllBytes(new File(root, "logs/System.log").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void stopsWhenNoNodeIsNamed() throws Exception {
		// With no node in the business domain the process must end by itself. waitFor returns
		// false if it is still running after 60 s.
		File root = install("", 1);
		assertTrue(start(root).waitFor(60, TimeUnit.SECONDS));
		assertTrue(systemLog(root), systemLog(root).contains("MB99 Cannot find valid NODE"));
	}

	private static String socketNode(int port, String policy) {
		// A socket node section. BusinessTransactions begins with the port the node listens on,
		// and the class line binds the node name to the dispatch policy class given.
		return "[ordersNode]\nTransportInUse=SOCKET\nBusinessTransactions=" + port + ",5\nKey1=ordersNode\n"
				+ "[MessageBroker Application Classes]\nClass1=ordersNode," + policy + "\n";
	}

	@Test
	public void socketNodeAnswersThroughItsFlow() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The flow's syPort and asyPort are 1 and 2, yet the client reaches the node on the port
		// from the ini section. The inbound endpoint's id matches the node name ordersNode.
		File root = install("AppRegistryKey_1=ordersNode", 1, socketNode(port, SOAFlowMessageDispatchPolicy.class.getName()),
				"<flow name=\"socket\"><Socket_inbound_endpoint id=\"ordersNode\" target=\"p1\" syPort=\"1\" asyPort=\"2\""
						+ " headerLength=\"11\" includeHeaderLength=\"true\"/>"
						+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"@{/order/id}\"/></flow>");
		Process broker = start(root);
		try {
			ConnectionMessage reply = null;
			for (int i = 0; i < 100 && reply == null; i++) {
				try {
					reply = SynchronousClient.sendRequest("127.0.0.1", port,
							new ConnectionMessage("<order><id>5</id></order>".getBytes(), false));
				} catch (IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertEquals("5", new String(reply.getMessageData().getBytes()));
			assertTrue(systemLog(root).contains("MB01 Message Broker(ordersNode) startup successful."));
		} finally {
			// destroy ends the child JVM even when an assertion fails, so no process stays bound
			// to the port.
			broker.destroy();
		}
	}

	@Test
	public void mqNodeAnswersToTheReplyToQueue() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int brokerPort = free.getLocalPort();
		free.close();
		// MQQueueManagerStandIn.start returns an ActiveMQ BrokerService on the free port. The node
		// reaches it through qMgrHost and qMgrPort, and the test through an ActiveMQ connection.
		BrokerService queueManager = MQQueueManagerStandIn.start(brokerPort);
		File root = install("AppRegistryKey_1=ordersQueue", 1, "[ordersQueue]\nTransportInUse=MQ\nqMgrHost=127.0.0.1\nqMgrPort="
				+ brokerPort + "\nqReceiveQName=ORDERS.IN\nqListenerUseDefaultSndQueue=NO\nqUseConnectionPooling=YES\n"
				+ "Key1=ordersQueue\n[MessageBroker Application Classes]\nClass1=ordersQueue,"
				+ SOAFlowMessageDispatchPolicy.class.getName() + "\n",
				"<flow name=\"queue\"><JMS_inbound_endpoint id=\"ordersQueue\" target=\"p1\" qReceiveQName=\"ORDERS.IN\""
						+ " MQ_ref=\"mq1\" useTopic=\"false\" hasResponse=\"true\" useReplyTo=\"true\"/>"
						+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"@{/order/id}\"/></flow>");
		Process broker = start(root);
		javax.jms.Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TextMessage request = session.createTextMessage("<order><id>6</id></order>");
			// The request names ORDERS.REPLY as its reply queue. With useReplyTo set, the flow
			// answers there, and the answer arrives as a BytesMessage holding the id.
			request.setJMSReplyTo(session.createQueue("ORDERS.REPLY"));
			session.createProducer(session.createQueue("ORDERS.IN")).send(request);
			// receive gives up after 60 s and returns null, which then fails the test at
			// getBodyLength.
			BytesMessage reply = (BytesMessage) session.createConsumer(session.createQueue("ORDERS.REPLY")).receive(60000);
			byte[] body = new byte[(int) reply.getBodyLength()];
			reply.readBytes(body);
			assertEquals("6", new String(body));
		} finally {
			connection.close();
			broker.destroy();
			queueManager.stop();
		}
	}

	@Test
	public void dbConnectorComesFromItsIniSection() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The flow's database_ref orders names the [orders] ini section, which supplies the JDBC
		// driver, the in-memory H2 URL and the credentials. The select's answer column is mapped
		// to /rows/row/answer in the reply.
		File root = install("AppRegistryKey_1=HttpNode", port, "[orders]\nJDBCDriver=org.h2.Driver\nURL=jdbc:h2:mem:orders\n"
				+ "userName=sa\npassword=\n", "<flow name=\"db\"><HTTP_inbound_endpoint id=\"in\" target=\"d1\""
				+ " immediatelyACK=\"false\" port=\"1\" path=\"/db\" enableHttps=\"false\"/><DB id=\"d1\" target=\"null\""
				+ " database_ref=\"orders\" transaction=\"single\"><SQLStatements><SQLStatement name=\"q\" index=\"1\""
				+ " type=\"SELECT\"><SQL>select 42 as answer</SQL><inputMappings/><outputMappings><Mapping"
				+ " columnName=\"answer\" xpath=\"/rows/row/answer\" index=\"1\"/></outputMappings></SQLStatement></SQLStatements>"
				+ "</DB></flow>");
		Process broker = start(root);
		try {
			String answer = null;
			for (int i = 0; i < 100 && answer == null; i++) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/db").openConnection();
					connection.setDoOutput(true);
					connection.getOutputStream().write("<req/>".getBytes(StandardCharsets.UTF_8));
					answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertTrue(answer, answer.contains("<answer>42</answer>"));
		} finally {
			broker.destroy();
		}
	}

	@Test
	public void soapFlowIsServedOnTheServerPort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The SOAP inbound endpoint has no port attribute and is reached on the [Http Server]
		// port. Its WSDL is written under repository/wsdl with that port in its address.
		File root = install("AppRegistryKey_1=HttpNode", port, "", "<flow name=\"soap\"><SOAP_inbound_endpoint id=\"in\""
				+ " target=\"p1\" serviceName=\"OrderService\" wsdlLocation=\"order.wsdl\" enableHttps=\"false\""
				+ " enableWS_Security=\"false\"/><SOAPExtract id=\"p1\" target=\"null\"/></flow>");
		new File(root, "repository/wsdl").mkdirs();
		Files.write(new File(root, "repository/wsdl/order.wsdl").toPath(), FlowTestSupport.orderWsdl(port).getBytes(StandardCharsets.UTF_8));
		Process broker = start(root);
		try {
			String answer = null;
			for (int i = 0; i < 100 && answer == null; i++) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
							+ "/services/OrderService").openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					connection.setRequestProperty("SOAPAction", "urn:getOrder");
					connection.getOutputStream().write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/"
							+ "envelope/\"><soapenv:Body><o:getOrder xmlns:o=\"urn:orders\"><o:id>4</o:id></o:getOrder>"
							+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
					answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertTrue(answer, answer.contains("Envelope") && answer.contains(">4</o:id>"));
		} finally {
			broker.destroy();
		}
	}

	@Test
	public void stopsWhenANodeFailsToStart() throws Exception {
		// no.such.Policy names a class that is not on the class path, so the node fails to start
		// and the process ends after logging the MB99 failure message.
		File root = install("AppRegistryKey_1=ordersNode", 1, socketNode(1, "no.such.Policy"), "");
		assertTrue(start(root).waitFor(60, TimeUnit.SECONDS));
		assertTrue(systemLog(root), systemLog(root).contains("MB99 Message Broker(ordersNode) startup failure."));
	}
}
