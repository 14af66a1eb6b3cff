/*
 * Tests the flow engine's outbound HTTP nodes, file input and output endpoints, and Quartz timers.
 * A local HttpServer on a system-chosen port answers /api with the method and body it received,
 * replying 500 under any path ending in /fail, and answers /bytes with three raw bytes. A
 * temporary directory holds every file the flows read or write. File and timer results are checked
 * by polling the files, since those flows run on their own threads.
 */
package com.zalroren.esb.protocol.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.FlowTestSupport;

public class OutboundAndTimerFlowTest extends FlowTestSupport {

	private static HttpServer api;

	private static File dir;

	@BeforeClass
	public static void apiServer() throws Exception {
		api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/api", exchange -> {
			byte[] body = ("got " + exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// A path ending in /fail gets status 500, so a test can check that the outbound node
			// passes the status on together with the body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/fail") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		api.createContext("/bytes", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// Three non-text bytes, used to show a filter stopping a flow on a response it cannot
			// match.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		api.start();
		dir = Files.createTempDirectory("esb-files").toFile();
	}

	@AfterClass
	public static void stopApi() {
		api.stop(0);
	}

	private static String httpOut(String name, String url, String method) throws Exception {
		return run(name, "<flow name=\"" + name + "\">" + httpInbound("/" + name, "p1") + "<HTTPOUT id=\"p1\" target=\"null\" url=\""
				+ url + "\" method=\"" + method + "\" timeout=\"5\" enableHttps=\"false\"/></flow>");
	}

	private static String read(File file) throws Exception {
		// A missing file reads as empty, so waitFor can poll a file that does not exist yet.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static String waitFor(File file, String expected) throws Exception {
		// Polls at most 100 times, 100 ms apart, about 10 s. The file is read again and returned
		// either way, so a timed-out assertion shows the content that was actually there.
		for (int i = 0; i < 100 && !read(file).equals(expected); i++) {
			Thread.sleep(100);
		}
		return read(file);
	}

	@Test
	public void httpOutCarriesTheResponseOn() throws Exception {
		int apiPort = api.getAddress().getPort();
		httpOut("post", "http://127.0.0.1:" + apiPort + "/api", "POST");
		httpOut("failing", "http://127.0.0.1:" + apiPort + "/api/fail", "POST");
		httpOut("refused", "http://127.0.0.1:" + freePort() + "/api", "GET");
		assertEquals("200:got POST <order/>", post("/post", "<order/>", null));
		assertEquals("200:got POST <order>\n</order>", post("/post", "<order>\n</order>", null));
		assertEquals("500:got POST <order/>", post("/failing", "<order/>", null));
		// Nothing listens on the free port, and the failed connection reaches the caller as status
		// 417.
		assertTrue(post("/refused", "<order/>", null).startsWith("417:"));
		run("bytes", "<flow name=\"bytes\">" + httpInbound("/bytes", "p1") + "<HTTPOUT id=\"p1\" target=\"p2\" url=\"http://127.0.0.1:"
				+ apiPort + "/bytes\" method=\"POST\" timeout=\"5\" enableHttps=\"false\"/>"
				+ "<Regex_filter id=\"p2\" target=\"null\" regexString=\"^ORD\"/></flow>");
		String stopped = post("/bytes", "<order/>", null);
		// The response bytes do not match ^ORD, so the Regex_filter stops the flow and the caller
		// gets 417 with the filter's message.
		assertTrue(stopped, stopped.startsWith("417:") && stopped.contains("has been filted"));
	}

	@Test
	public void filePickedUpArchivedAndWrittenByEachStrategy() throws Exception {
		File in = new File(dir, "in/orders.txt");
		File archive = new File(dir, "archive");
		// strategy 3 with a filingPath moves each picked-up file into the archive directory. The
		// output endpoints are chained, so one input is written by Append, Replace, Archive and
		// Create in turn.
		run("files", "<flow name=\"files\"><fileInput_inbound_endpoint id=\"in\" target=\"p1\" filePath=\"" + in.getPath()
				+ "\" interval=\"100\" strategy=\"3\" filingPath=\"" + archive.getPath() + "\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p1\" target=\"p2\" filePath=\"" + dir + "/out/appended.txt\" strategy=\"Append\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p2\" target=\"p3\" filePath=\"" + dir + "/out/replaced.txt\" strategy=\"Replace\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p3\" target=\"p4\" filePath=\"" + dir + "/out/archived.txt\" strategy=\"Archive\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p4\" target=\"null\" filePath=\"" + dir + "/out/created.txt\" strategy=\"Create\"/>"
				+ "</flow>");
		in.getParentFile().mkdirs();
		Files.write(in.toPath(), "A".getBytes(StandardCharsets.UTF_8));
		assertEquals("A", waitFor(new File(dir, "out/created.txt"), "A"));
		for (int i = 0; i < 50 && in.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(in.exists());
		assertEquals("A", read(new File(archive, "orders.txt")));
		// The second input shows each strategy. Append gives "A" followed by "B\nC". Replace and
		// Archive hold only the new text. Create leaves the first file untouched.
		Files.write(in.toPath(), "B\nC".getBytes(StandardCharsets.UTF_8));
		assertEquals("AB\nC", waitFor(new File(dir, "out/appended.txt"), "AB\nC"));
		assertEquals("B\nC", waitFor(new File(dir, "out/replaced.txt"), "B\nC"));
		assertEquals("B\nC", waitFor(new File(dir, "out/archived.txt"), "B\nC"));
		assertEquals("A", read(new File(dir, "out/created.txt")));
		// Archive renamed the earlier output to a name starting with archived_. One such file plus
		// the current one makes two.
		assertEquals(2, new File(dir, "out").list((d, name) -> name.startsWith("archived_")).length + 1);
	}

	@Test
	public void aFileListenerWaitingForItsFileEndsWhenStopped() throws Exception {
		String group = run("missing", "<flow name=\"missing\"><fileInput_inbound_endpoint id=\"in\" target=\"p1\" filePath=\""
				+ new File(dir, "never.txt") + "\" interval=\"100\" strategy=\"1\" filingPath=\"" + dir + "\"/>"
				+ "<echo_component id=\"p1\" target=\"null\"/></flow>");
		com.zalroren.esb.flow.AbstractFlowConstruct flow = EsbEngine.engineInstance().getFlowGroup(group).getFlowList().get(0);
		flow.stopFlow();
		// stopFlow must also end the listener thread while it is still waiting for a file that
		// never appears. join waits up to 5 s for that.
		Thread listener = (Thread) flow.getListener();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}

	@Test
	public void fileOutputPathIsAnXPathWithTheElementsNamespaces() throws Exception {
		File target = new File(dir, "named/order.txt");
		// The payload uses a default namespace, and unprefixed XPath names match no namespace. The
		// path therefore binds the prefix n to urn:o through the namespaces element.
		run("named", "<flow name=\"named\">" + httpInbound("/named", "p1") + "<fileOutput_outbound_endpoint id=\"p1\" target=\"null\""
				+ " filePath=\"@{/n:o/n:file}\" strategy=\"Replace\"><namespaces><namespace prefix=\"n\" url=\"urn:o\"/></namespaces>"
				+ "</fileOutput_outbound_endpoint></flow>");
		String order = "<o xmlns=\"urn:o\"><file>" + target + "</file></o>";
		post("/named", order, null);
		assertEquals(order, read(target));
	}

	@Test
	public void timersFireOnTheirIntervalAndCronExpression() throws Exception {
		File interval = new File(dir, "interval.txt");
		File cron = new File(dir, "cron.txt");
		// TimerType 0 fires on a one-second interval, starting at once. TimerType 1 uses a
		// timetable whose fields are all *, which fires every second. Each firing appends one
		// letter to its file.
		String intervalGroup = run("interval", "<flow name=\"interval\"><Quartz_inbound_endpoint id=\"q1\" name=\"tick\" TimerType=\"0\""
				+ " target=\"p1\"><timeInterval ImmediatelyStart=\"true\" IntervalTime=\"1\" IntervalType=\"SECOND\" RepeatTime=\"0\"/>"
				+ "</Quartz_inbound_endpoint><set_payload_transformer id=\"p1\" target=\"p2\" value=\"i\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p2\" target=\"null\" filePath=\"" + interval + "\" strategy=\"Append\"/></flow>");
		run("cron", "<flow name=\"cron\"><Quartz_inbound_endpoint id=\"q2\" name=\"cronTick\" TimerType=\"1\" target=\"p1\">"
				+ "<timeTable TimingYear=\"*\" TimingMonth=\"*\" TimingHour=\"*\" TimingMinute=\"*\" TimingSecond=\"*\"/>"
				+ "</Quartz_inbound_endpoint><set_payload_transformer id=\"p1\" target=\"p2\" value=\"c\"/>"
				+ "<fileOutput_outbound_endpoint id=\"p2\" target=\"null\" filePath=\"" + cron + "\" strategy=\"Append\"/></flow>");
		assertEquals("ii", waitFor(interval, "ii"));
		assertEquals("cc", waitFor(cron, "cc"));
		// After the interval flow stops, its file must stay unchanged. Meanwhile the still-running
		// cron flow writes two more letters, and a further 1.5 s passes.
		EsbEngine.engineInstance().getFlowGroup(intervalGroup).getFlowList().get(0).stopFlow();
		String stopped = read(interval);
		assertEquals(read(cron) + "cc", waitFor(cron, read(cron) + "cc"));
		Thread.sleep(1500);
		assertEquals(stopped, read(interval));
	}
}
