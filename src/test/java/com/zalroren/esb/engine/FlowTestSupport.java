package com.zalroren.esb.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.BeforeClass;

import com.zalroren.esb.protocol.server.ServerManager;
import com.zalroren.esb.protocol.server.ServerShell;

/**
 * Runs flow files as EsbFlowClient does, in a work folder of its own (config/global.xml, read when
 * the engine starts, lies in the working folder); each test class runs in a
 * JVM of its own.
 */
public abstract class FlowTestSupport {

	/**
	 * These fields are static and shared by every test of a class, which is why each class needs a
	 * JVM of its own.
	 */
	protected static File work;

	protected static int port;

	@BeforeClass
	public static void startLikeEsbFlowClient() throws IOException {
		work = Files.createTempDirectory("esb-work").toFile();
		// This must come before the engine starts. config/global.xml and other relative files
		// resolve against user.dir.
		System.setProperty("user.dir", work.getPath());
		ServerShell.init(work.getPath());
		ServerManager.registerJettyServer();
		ServerManager.registerMessageServer();
		// One port serves all the HTTP flows of a class, told apart by their paths.
		port = freePort();
	}

	protected static int freePort() throws IOException {
		// Port 0 asks the system for a free port. The socket is closed so that a flow can bind the
		// port.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	protected static File write(String name, String text) throws IOException {
		File file = new File(work, name);
		// Missing folders are created, so names such as "config/global.xml" work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * @return the sample's order service WSDL (example/wsdl/order.wsdl) on the given port
	 */
	public static String orderWsdl(int port) throws IOException {
		// Every "8080" in the sample is replaced, pointing the service address at the given port.
		return new String(Files.readAllBytes(new File(System.getProperty("basedir"), "example/wsdl/order.wsdl").toPath()),
				StandardCharsets.UTF_8).replace("8080", String.valueOf(port));
	}

	/**
	 * Writes the order service's WSDL, with its address on the port given, where flows find it.
	 */
	protected static void writeOrderWsdl(int wsdlPort) throws IOException {
		// Relative to user.dir, the work folder, where flows look for wsdl/order.wsdl.
		File wsdlFile = new File("wsdl/order.wsdl").getAbsoluteFile();
		wsdlFile.getParentFile().mkdirs();
		Files.write(wsdlFile.toPath(), orderWsdl(wsdlPort).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Deploys the flows (the inside of a ResESB element) and runs them.
	 * 
	 * @return the group id, or null when the file does not parse
	 */
	protected static String run(String group, String flows) throws IOException {
		File file = write(group + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResESB name=\"" + group + "\">\n"
				+ flows + "\n</ResESB>\n");
		// A file that does not parse gives null and is not executed.
		String groupId = EsbEngine.engineInstance().deployESBFlow(file.getPath());
		if (groupId != null) {
			EsbEngine.engineInstance().executeFlow(groupId);
		}
		return groupId;
	}

	protected static String httpInbound(String path, String target) {
		// immediatelyACK is false, so the answer waits for the flow's result.
		return "<HTTP_inbound_endpoint id=\"in\" target=\"" + target + "\" immediatelyACK=\"false\" port=\"" + port
				+ "\" path=\"" + path + "\" enableHttps=\"false\"/>";
	}

	/**
	 * Posts with a Proxy-Authorization header, which the JDK's HTTP client does not send directly.
	 */
	protected static String postAs(String path, String body, String user, String password) throws IOException {
		String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		// With HTTP/1.0 the server closes after answering, so readAllBytes ends, and the headers
		// are cut at the first blank line. Content-Length counts characters, which equals bytes
		// only for ASCII bodies.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(("POST " + path + " HTTP/1.0\r\nProxy-Authorization: Basic " + credentials
					+ "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return answer.substring(answer.indexOf("\r\n\r\n") + 4);
		}
	}

	/**
	 * @return the status and the body of the answer, as "status:body"
	 */
	protected static String post(String path, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Timeouts keep a flow that never answers from hanging the test.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(20000);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		int status = connection.getResponseCode();
		// Status 400 and above is read from the error stream, which may be null when there is no
		// body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(answer);
		}
		// The body is trimmed, so an empty answer gives "200:".
		return status + ":" + answer.toString("UTF-8").trim();
	}
}
