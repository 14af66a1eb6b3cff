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

import org.junit.Test;

public class FlowShellTest {

	private static File install(String businessDomain, int port) throws IOException {
		File root = Files.createTempDirectory("esb-install").toFile();
		File config = new File(root, "config");
		new File(root, "repository/flows").mkdirs();
		config.mkdirs();
		String logs = new File(root, "logs").getPath();
		Files.write(new File(config, "environment.ini").toPath(), ("[System Environment]\nWorkPath=" + root.getPath()
				+ "\n[Http Server]\nServerPort=" + port + "\n[Business Domain]\n" + businessDomain
				+ "\n[HttpNode]\nTransportInUse=HTTP\n[Error Log]\nDirectory=" + logs + "\nFilename=System\n"
				+ "[MQ Stats Log]\nDirectory=" + logs + "\nFilename=stats\n").getBytes(StandardCharsets.UTF_8));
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
		return answer.toString("UTF-8").trim();
	}

	@Test
	public void servesTheRepositoryFlowsUntilTheShutdownRequest() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File root = install("AppRegistryKey_1=HttpNode", port);
		System.setProperty("user.dir", new File(root, "config").getPath());
		Thread broker = new Thread(() -> FlowShell.main(new String[] { new File(root, "config/environment.ini").getPath() }));
		broker.start();
		String answer = null;
		for (int i = 0; i < 100 && answer == null; i++) {
			try {
				answer = post(port, "<order><id>9</id></order>");
			} catch (IOException notYet) {
				Thread.sleep(200);
			}
		}
		assertEquals("9", answer);

		new File(root, "shutdown").createNewFile();
		broker.join(20000);
		assertFalse(broker.isAlive());
		String stats = new String(Files.readAllBytes(new File(root, "logs/stats.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(stats, stats.contains("Total txs sent"));
	}

	@Test
	public void stopsWhenNoNodeIsNamed() throws Exception {
		File root = install("", 1);
		Process broker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), FlowShell.class.getName(), "environment.ini")
				.directory(new File(root, "config")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(broker.waitFor(60, TimeUnit.SECONDS));
		String log = new String(Files.readAllBytes(new File(root, "logs/System.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("MB99 Cannot find valid NODE"));
	}
}
