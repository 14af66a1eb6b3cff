/*
 * Abstract base for the client side of a socket link. It resolves the host address at
 * construction, without opening a socket. It picks the frame header type from the same
 * usesCharacterHeader setting the server reads, so both ends frame alike. close releases the
 * reader, writer and socket, then clears the fields.
 */
package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.VersionMismatchException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class ClientConnection {
	protected Socket socket;
	protected FrameReader inputStream;
	protected MessageWriter outputStream;
	protected int mode;
	protected boolean connected;
	protected InetAddress address;
	protected int port;
	protected String host;
	protected static boolean debug = false;
	public boolean usesCharacterHeader = ResSystem
			.getConfig()
			.getBooleanProperty("Server Connection",
					"usesCharacterHeader", false);

	public ClientConnection(String host, int port)
			throws UnknownHostException, InstantiationException {
		this.host = host;
		this.port = port;
		// InetAddress.getByName throws UnknownHostException when the host cannot be resolved, so
		// construction fails before any socket exists.
		address = InetAddress.getByName(host);
	}

	private void fail() throws ConnectionException {
		throw new ConnectionException();
	}

	protected void finalize() {
		close();
	}

	private void failVersionMismatch() throws VersionMismatchException {
		throw new VersionMismatchException();
	}

	protected abstract boolean isSynchronous();

	public boolean getUsesCharacterHeader() {
		return usesCharacterHeader;
	}

	protected MessageHeader createHeaderProcessor() {
		// When true, uses FixedWidthMessageHeader; when false, uses IntLengthPrefix. This matches
		// ServerConnection, which reads the same section and key.
		if (getUsesCharacterHeader()) {
			return new FixedWidthMessageHeader();
		} else {
			return new IntLengthPrefix();
		}
	}

	protected int getVersion() {
		return 2;
	}

	protected void close() {
		try {
			if (inputStream != null)
				inputStream.close();

			if (outputStream != null)
				outputStream.close();

			if (socket != null)
				socket.close();
		} catch (IOException ex) {
			System.out
					.println("Exception releasing  ClientConnection: " + ex);
		}

		// The fields are cleared even when a close throws, so a later call finds nothing to
		// release.
		inputStream = null;
		outputStream = null;
		socket = null;
	}

	public static void setDebug(boolean d) {
		debug = d;
	}

}
