package com.zalroren.esb.socket.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A client connection that sends a request and waits for
 * the response.
 */

public class SynchronousClient extends ClientConnection {

	/**
	 * Default read timeout of new clients, in milliseconds.
	 */
	private static int defaultTimeout = 305000;
	
	/**
	 * Read timeout of this client's socket, in milliseconds.
	 */
	private int timeout = defaultTimeout;

	/**
	 * The timeout is copied from the default at construction, so a later setDefaultTimeout affects
	 * only clients created afterwards.
	 */
	public SynchronousClient(String host, int port)
		throws UnknownHostException, InstantiationException {
		super(host, port);

		// Construction does not connect; sendRequest connects on first use.
		super.connected = false;
	}

	/**
	 * Method disconnect.
	 */
	public void disconnect() {
		close();
		super.connected = false;

		return;
	}

	/**
	 * Returns the default timeout.
	 * @return int
	 */
	public static int getDefaultTimeout() {
		return defaultTimeout;
	}

	/**
	 * Returns the timeout.
	 * @return int
	 */
	public int getTimeout() {
		return timeout;
	}
	/**
	 * isSynchronous overrides method in superclass.
	 */
	protected boolean isSynchronous() {
		return true;
	}
	/**
	 * Method connect .
	 * @throws IOException
	 */
	public void connect() throws IOException {
		//note that this method is not synchronized.

		this.socket = new Socket(address, port);
		//now give it our time-out setting
		socket.setSoTimeout(this.timeout);
		// The timeout is already set, so a read fails after that many milliseconds of silence:
		// 305000 ms, or 305 s, by default.
		inputStream = new FrameReader(socket.getInputStream());
		outputStream = new MessageWriter(socket.getOutputStream());
		connected = true;
	}

	private ConnectionMessage parseResponse(byte[] reply)
		throws TransactionParsingException {
		// The response is always built with the EBCDIC flag set to true.
		ConnectionMessage response =
			new ConnectionMessage(reply, true);

		// There is only a default branch, so every return code is handled alike; only the close
		// flag is acted on.
		switch (response.getReturnCode()) {
			default :
				//close the connection if the response asks for it
				if (response.isCloseConnectionAfterRequest()) {
					// Closes before the response is returned when the response asks for it.
					close();
				}
				return response;
		}
	}

	/**
	 * Method sendRequest.
	 * @param req ConnectionMessage
	 * @return ConnectionMessage
	 * @throws PartialReadException
	 * @throws SendReceiveException if the request could not be sent or the response frame could not be read
	 * @throws TransactionParsingException if the response was corrupted and cant be processed
	 * @throws IOException
	 */
	public ConnectionMessage sendRequest(ConnectionMessage req)
		throws
			PartialReadException,
			SendReceiveException,
			TransactionParsingException,
			IOException {

		// Connects on first use; later calls reuse the open socket.
		if (!connected) {

			connect();
		}

		//output the request object at the highest detail
		if (DebuggingLog.willPrintUltraDetailedInfo()) {
			DebuggingLog.printUltraDetailedInfo(
				"Sending request: " + req);
		}
		
		ConnectionMessage response;
		byte[] reply = null;
		byte[] msg = req.getBytes();

		try {

			// Each write and read gets its own header processor from createHeaderProcessor.
			outputStream.writeWithHeader(msg, req.length(), createHeaderProcessor());

			//first attempt to get a reply
			reply = inputStream.readFrame(createHeaderProcessor());

		}
		//any failure while sending or receiving is reported
		//as a SendReceiveException
		catch (Throwable t) {

			// Throwable is caught, so timeouts, partial reads and errors alike reach the caller as
			// SendReceiveException with only the message.
			ResSystem.getLog().reportException(
				t,
				"While sending/receiving on a SynchronousClientConnection");

			throw new SendReceiveException(t.getMessage());
		}

		// Parsing is outside the try, so a corrupt reply surfaces as TransactionParsingException,
		// not SendReceiveException.
		response = parseResponse(reply);

		//output the response object at a high detail
		if (DebuggingLog.willPrintUltraDetailedInfo()) {
			DebuggingLog.printUltraDetailedInfo(
				"Received response: " + response);
		}

		return response;

	}
	

	/**
	 * Method sendRequest.
	 * This is a convenience method that makes a new client
	 * every time it is called.
	 * If performance is an issue for you, make a client
	 * and make sure to call disconnect() on each one as soon as you
	 * are done.
	 * @param address
	 * @param port
	 * @param req ConnectionMessage
	 * @return ConnectionMessage
	 * @throws PartialReadException
	 * @throws SendReceiveException
	 * @throws TransactionParsingException
	 * @throws IOException
	 * @throws InstantiationException
	 * @throws UnknownHostException
	 */
	public static ConnectionMessage sendRequest(
		String address,
		int port,
		ConnectionMessage req)
		throws
			PartialReadException,
			SendReceiveException,
			TransactionParsingException,
			IOException,
			InstantiationException,
			UnknownHostException {

		SynchronousClient client =
			new SynchronousClient(address, port);

		client.connect();

		ConnectionMessage response;
		try {
			response = client.sendRequest(req);
		} finally {
			// Disconnects in finally, so the socket is closed even when the exchange fails.
			client.disconnect();
		}

		return response;

	}

	/**
	 * Method send-and-disconnect request
	 * Sends the request, reads the response and then closes
	 * the connection of this client.
	 * @param req ConnectionMessage
	 * @return ConnectionMessage
	 * @throws PartialReadException
	 * @throws SendReceiveException
	 * @throws TransactionParsingException
	 * @throws IOException
	 */
	public ConnectionMessage sendRequestAndDisconnect(ConnectionMessage req)
		throws
			PartialReadException,
			SendReceiveException,
			TransactionParsingException,
			IOException {

		ConnectionMessage response;
		
		response = sendRequest(req);

		// Reached only when sendRequest returns normally.
		this.disconnect();

		return response;

	}

	/**
	 * Sets the default timeout of new clients.
	 * @param newTimeout The timeout to set
	 */
	public static void setDefaultTimeout(int newTimeout) {
		SynchronousClient.defaultTimeout = newTimeout;
	}

	/**
	 * Sets the timeout of this client's socket; it is applied
	 * at once when already connected.
	 * @param newTimeout The timeout to set
	 */
	public void setTimeout(int newTimeout)
		throws SocketException {
		this.timeout = newTimeout;
		// Before connecting, the value is only stored; connect applies it.
		if (connected == true) {
			socket.setSoTimeout(this.timeout);
		}
	}

}
