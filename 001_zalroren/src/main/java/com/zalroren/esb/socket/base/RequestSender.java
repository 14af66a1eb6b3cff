package com.zalroren.esb.socket.base;

import com.zalroren.base.logs.DebuggingLog;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * RequestSender looks a lot like a client without a
 * server to talk back to.
 */
public class RequestSender extends ClientConnection {

	private ConnectionMessage request;

	public RequestSender(String serverAddress, int port)
		throws UnknownHostException, InstantiationException {
		super(serverAddress, port);
	}

	/**
	 * Method connect.
	 * @throws IOException
	 */
	public void connect() throws IOException {
		socket = new Socket(super.host, super.port);
		outputStream = new MessageWriter(socket.getOutputStream());
		super.connected = true;
	}

	public void disconnect() {
		close();
		super.connected = false;

		return;
	}

	/**
	 * isSynchronous overrides method in superclass.
	 */
	protected boolean isSynchronous() {
		return false;
	}

	/**
	 * Opens a new socket on every call, independent of connect, and closes it after writing
	 * without reading a reply.
	 */
	public void send(ConnectionMessage req) throws IOException {
		this.request = req;

		socket = new Socket(super.host, super.port);

		outputStream = new MessageWriter(socket.getOutputStream());
		// Marked asynchronous before getBytes serializes it, so the header tells the peer no
		// response is expected.
		request.setSynchronous(isSynchronous());

		outputStream.writeWithHeader(
			request.getBytes(),
			request.length(),
			createHeaderProcessor());

		//now disconnect
		close();		
	}

	/**
	 * Method sendRequest.
	 * @param req ConnectionMessage
	 * @throws SendReceiveException
	 * @throws UnknownHostException
	 * @throws InstantiationException
	 * @throws IOException
	 */
	public static void sendRequest(
		String serverAddress,
		int port,
		ConnectionMessage req)
		throws
			SendReceiveException,
			UnknownHostException,
			InstantiationException,
			IOException {
		
		if (DebuggingLog.willPrintUltraDetailedInfo()) {
			DebuggingLog.printUltraDetailedInfo("Sending request: " + req);
		}

		// A new sender per call; nothing is kept between requests.
		RequestSender sender = new RequestSender(serverAddress, port);
		sender.send(req);
	}

	/**
	 * Sets the lengthPrefixSize.
	 * @param lengthPrefixSize The lengthPrefixSize to set
	 */
	public void setLengthPrefixSize(int lengthPrefixSize) {
		this.mode = lengthPrefixSize;
	}
}
