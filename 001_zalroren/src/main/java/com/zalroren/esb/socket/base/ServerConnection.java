/*
 * Serves one accepted client socket on its own thread. handleConnection stores the listener,
 * socket and processor, sets the priority and starts run. run opens the frame reader and writer,
 * then loops: it reads a header frame into a ConnectionMessage, checks access through the security
 * manager, passes the payload to the ListenerProcessor and writes back any reply, with header
 * fields copied from the request. The loop stops on shutdown, a close-after-request flag, a socket
 * error, a partial read, a denied access or any other Throwable. releaseResources then closes the
 * streams and unregisters the handler from the listener.
 */
package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.esb.base.ListenerProcessor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * 
 * <p>
 * ServerConnection
 * </p>
 * 
 * <p>
 * This class serves one client socket accepted by a SocketListener.
 * It implements the ConnectionAcceptor, starting as a thread from handleConnection.
 * </p>
 * 
 * 
 */
public class ServerConnection extends Thread implements ConnectionAcceptor {
	private static final boolean debugEnabled = false;
	private boolean running;
	private boolean ebcdic = false;
	private boolean ebcdicLoaded = false;
	FrameReader reader;
	MessageWriter writer;
	/**
	 * Zero means valid. validateVersion sets 3 for a negative version and 2 for any version other
	 * than getVersion, validateMessageId sets 10 for a negative ID, and fillHeader copies the
	 * value into each response's return code.
	 */
	int errorCode;
	/**
	 * The request currently being handled; fillHeader and cleanup read it, and run resets it to
	 * null before each read.
	 */
	ConnectionMessage message;
	public static final String MSG_CONNECTION_ACCEPTED = "SRVCON01";
	public static final String MSG_INVALID_MESSAGE = "SRVCON02";
	public static final String MSG_UNAUTHORIZED = "SRVCON03";
	public static final String MSG_UNEXPECTED_EXCEPTION = "SRVCON04";
	public static final String MSG_CLIENT_ASSIGNED = "SRVCON98";
	public static final String MSG_CLIENT_DISCONNECTED = "SRVCON99";
	private static final String INVALID_MESSAGE_PREFIX = "Invalid message received from ";
	private SocketListener pool = null;
	private Socket socket = null;
	private ListenerProcessor applicationServer = null;
	public static final String SERVER_CONNECTION_SECTION = "Server Connection";
	public static final String REPORT_EXCEPTIONS_KEY = "ReportApplicationProcessingExceptions";
	public static final String THREAD_PRIORITY_KEY = "ThreadPriority";
	public static final String USES_CHARACTER_HEADER_KEY = "usesCharacterHeader";
	private boolean reportExceptions = ResSystem
			.getConfig()
			.getBooleanProperty(SERVER_CONNECTION_SECTION,
					REPORT_EXCEPTIONS_KEY, true);
	/**
	 * Read from the same section and key as ClientConnection, so both ends choose the same
	 * framing.
	 */
	private boolean usesCharacterHeader = ResSystem
			.getConfig()
			.getBooleanProperty(SERVER_CONNECTION_SECTION,
					USES_CHARACTER_HEADER_KEY, false);
	/**
	 * Applied in handleConnection just before start; defaults to Thread.NORM_PRIORITY.
	 */
	private int threadPriority = ResSystem.getConfig().getIntegerProperty(
			SERVER_CONNECTION_SECTION, THREAD_PRIORITY_KEY,
			Thread.NORM_PRIORITY);

	public ServerConnection() {
		super();
	}

	/**
	 * Sets only the socket; handleConnection must still supply the pool before run, because run
	 * and releaseResources dereference it.
	 */
	public ServerConnection(Socket clientSocket) {
		this();
		this.setSocket(clientSocket);
	}

	public void cleanup() {
		// Ends the run loop after the current request when the client set close-after-request;
		// otherwise the connection stays open for the next request.
		if (message.isCloseConnectionAfterRequest()) {
			DebuggingLog
					.printDetailedInfo("ServerConnection::cleanup() - closeConnectionAfterRequest");
			running = false;
		}
	}

	private void fillHeader(ConnectionMessage resp) {
		// The response echoes the request's URI, synchronous flag, message ID and close flag, so
		// the client can match it to its request.
		resp.setReturnCode(errorCode);
		resp.setEbcdicEncoded(usesEbcdic());
		resp.setCloseConnectionAfterRequest(message
				.isCloseConnectionAfterRequest());
		resp.setUri(message.getUri());
		resp.setSynchronous(message.isSynchronous());
		resp.setMessageId(message.getMessageId());
	}

	public final String getClientAddress() {
		return SocketListener.getClientAddress(getSocket());
	}

	public boolean usesEbcdic() {
		// The EBCDIC section is keyed by listener name and read once; ebcdicLoaded keeps later
		// calls from reading the configuration again.
		if (!ebcdicLoaded) {
			ebcdic = ResSystem.getConfig().getBooleanProperty("EBCDIC",
					getPool().getListenerName(), false);
			ebcdicLoaded = true;
		}
		return ebcdic;
	}

	public final int getLocalPort() {
		return socket.getLocalPort();
	}

	public final int getRemotePort() {
		return socket.getPort();
	}

	protected final Socket getSocket() {
		return socket;
	}

	protected final SocketListener getPool() {
		return pool;
	}

	protected final ListenerProcessor getApplicationServer() {
		return applicationServer;
	}

	public final boolean isTraceEnabled() {
		return getPool().isStopped();
	}

	private boolean isValid() {
		if (errorCode == 0) {
			return true;
		}
		return false;
	}

	public final boolean isUsesCharacterHeader() {
		return usesCharacterHeader;
	}

	private MessageHeader createHeader() {
		if (isUsesCharacterHeader()) {
			return new FixedWidthMessageHeader();
		} else {
			return new IntLengthPrefix();
		}
	}

	private int getVersion() {
		return 2;
	}

	private void readHeader() throws IOException, TransactionParsingException,
			PartialReadException {
		// The configured header type splits one frame from the stream. A header too short to parse
		// is logged and rethrown, so run's Throwable handler ends the connection.
		byte[] header = reader.readFrame(createHeader());
		try {
			message = new ConnectionMessage(header, true);
			message.setEbcdicEncoded(usesEbcdic());
		} catch (TransactionParsingException e) {
			ResSystem.getLog().note(
					"E",
					MSG_INVALID_MESSAGE,
					INVALID_MESSAGE_PREFIX + getClientAddress()
							+ " - Not enough bytes to form a header.");
			throw e;
		}
	}

	protected final void releaseResources() {
		try {
			if (reader != null)
				reader.close();

			if (writer != null)
				writer.close();

			if (socket != null)
				socket.close();
		} catch (Exception e) {
			ResSystem.getLog().reportException(e,
					"Error while closing a ServerConnection");
		} finally {
			// Unregistering from the listener sits in finally, so the handler is removed even when
			// closing a stream fails.
			getPool().removeHandler(this);
			reader = null;
			writer = null;
			socket = null;
		}
	}

	public void run() {
		ConnectionMessage response;
		String responseData;
		running = true;

		try {
			reader = new FrameReader(socket.getInputStream());
			writer = new MessageWriter(socket.getOutputStream());
			if (getPool().isAnnounceClients()) {
				ResSystem.getLog().note(
						"I",
						MSG_CLIENT_ASSIGNED,
						"Client " + getClientAddress() + " called port "
								+ getLocalPort() + " and been assigned to "
								+ "port " + getRemotePort());
			}
		} catch (java.io.IOException ioe) {
			// When the streams cannot be created, the loop below is skipped and resources are
			// released at once.
			running = false;
			ResSystem.getLog().reportException(ioe,
					"While creating socket I/O streams...");
		}

		while (!this.isInterrupted() && running) {
			try {
				this.message = null;
				try {
					readHeader();
				} catch (SocketException se) {
					// A socket error ends the loop, while a read timeout only retries unless
					// shutdown was requested meanwhile.
					break;
				} catch (InterruptedIOException iioe) {
					if (this.isInterrupted() || !running) {
						break;
					}
					continue;
				}

				// Checked again because shutdown may have arrived while the header was being read.
				if (this.isInterrupted() || !running) {
					break;
				}

				// now check to see if caller is authorized...
				SecurityGuard sm = (SecurityGuard) System.getSecurityManager();
				try {
					// Access is checked per request against the client address and the trimmed
					// URI, and only when a security manager is installed; a denial is logged and
					// closes the connection.
					if (sm != null) {
						sm.checkAccess(this.getClientAddress(), message
								.getUri().trim()); // throws SecurityException
													// if not authorized
					}
				} catch (SecurityException se) {
					ResSystem.getLog().note("E", MSG_UNAUTHORIZED,
							"Unauthorized access detected from "
									+ getClientAddress());
					ResSystem.getLog().reportException(se,
							"Client IP" + getClientAddress()
									+ " attempted to access transaction "
									+ "URI: " + message.getUri());
					break;
				}

				ServerPortTracer.getInstance().traceRawData(this, message,
						"Received a connection request");

				// The payload bytes become a String in the platform default charset, and the reply
				// is encoded the same way below.
				responseData = getApplicationServer().process(
						new String(message.getMessageData().getBytes()));

				// A null reply means nothing is written back for this request.
				if (responseData != null) {
					response = new ConnectionMessage(responseData.getBytes(),
							false);
					this.fillHeader(response);

					ServerPortTracer.getInstance().traceRawData(this, response,
							"Sending a connection response");
					this.writeResponse(response);
				}

				// stop after this request if the client asked for it
				cleanup();
			} catch (PartialReadException pre) {
				// A partial frame ends the connection without logging.
				break;
			} catch (Throwable ex) {
				ResSystem.getLog().note(
						"E",
						MSG_UNEXPECTED_EXCEPTION,
						"Unexpected exception caught: "
								+ ex.getClass().getName());

				ResSystem.getLog().reportException(ex,
						"ServerConnection::run(), - Exception in main loop: ");
				break;
			} // end try/catch
		} // end while

		if (getPool().isAnnounceClients()) {
			ResSystem.getLog().note(
					"I",
					MSG_CLIENT_DISCONNECTED,
					"Client " + getClientAddress() + " disconnected "
							+ "from port " + getRemotePort());
		}
		// Reached on every exit from the loop, so the streams are closed and the handler removed
		// in each case.
		this.releaseResources();
	}

	private void writeResponse(ConnectionMessage cm) throws IOException {
		writer.writeWithHeader(cm.getBytes(), cm.length(), createHeader());
	}

	private void setSocket(Socket clientSocket) {
		this.socket = clientSocket;
	}

	private void setPool(SocketListener pool) {
		this.pool = pool;

	}

	private void setApplicationServer(ListenerProcessor server) {
		this.applicationServer = server;
	}

	public final void shutdown() {
		// Clearing running and interrupting together stops the loop either at its condition or
		// through an interrupted read.
		this.running = false;
		this.interrupt();
	}

	public final void handleConnection(Socket clientSocket, SocketListener pool,
			ListenerProcessor server) {
		// The pool, socket and processor are stored before start, so run sees them from its first
		// step.
		this.setPool(pool);
		this.setSocket(clientSocket);
		this.setApplicationServer(server);

		this.setPriority(threadPriority);
		start();
	}

	private void validateHeader() {
		if (isValid()) {
			validateVersion();
		}
		if (isValid()) {
			validateMessageId();
		}
	}

	private void validateMessageId() {
		if (message.getMessageId() < 0) {
			ResSystem.getLog().note(
					"E",
					MSG_INVALID_MESSAGE,
					INVALID_MESSAGE_PREFIX + getClientAddress()
							+ " - 'Message ID' must be positive");
			errorCode = 10;
			return;
		}
	}

	private void validateVersion() {
		int version = message.getVersion();
		if (version < 0) {
			errorCode = 3;
		} else if (version != getVersion()) {
			errorCode = 2;
		}

		if (!isValid()) {
			ResSystem.getLog().note(
					"E",
					MSG_INVALID_MESSAGE,
					INVALID_MESSAGE_PREFIX + getClientAddress()
							+ " - Invalid version: " + version);
		}
	}
}
