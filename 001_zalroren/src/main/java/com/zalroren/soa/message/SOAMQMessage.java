package com.zalroren.soa.message;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ZIPFunctions;
import com.zalroren.esb.mq.connector.SoaMqConnector;

import java.io.IOException;

/**
 * SOAMQMessage extends SOAMessage to send
 * and receive SOAMessage objects over an MQ connector pool.
 * SOAMessage objects are marshalled into their String form and sent over the connection.
 * <p>
 * Encryption is not currently handled, only zipping has been implemented.
 * A SOAException is thrown if the isEncrypted flag is on.
 */

public class SOAMQMessage extends SOAMessage {

	/**
	 * Blank rather than null by default, so getConnectorPoolName never returns null unless a
	 * caller sets null.
	 */
	private String connectorPoolName = "";

	/**
	 * Create a new SOAMQMessage
	 */
	public SOAMQMessage() {
		super();
	}

	/**
	 * return the connector pool name used when sending this SOAMQMessage.
	 * if no value has been specified, an empty string will be returned.
	 *
	 * @return String connectorPoolName, or blank string if not set
	 */
	public String getConnectorPoolName() {
		return this.connectorPoolName;
	}

	/**
	 * Transmit the existing SOAMessage object content.  Calling this method
	 * implies the SOAMessage is marked as being asynchronous, otherwise an exception will be
	 * thrown.
	 * <p>
	 * This is a non blocking version of sending a SOAMessage.
	 * <p>
	 *
	 * @throws SOAException could not complete send operation
	 */
	public void send() throws SOAException {
		String methodPrefix = "SOAMQMessage::send() - ";
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(methodPrefix + "sending this: " + this.toString());
		}
		assertAsynchronous();
		if (this.isEncrypted()) {
			String error = "SOAMQMessage::send() - encryption is not supported this version yet.";
			throw new SOAException(error);
		}
		
		String payload = getPayload();
		if (this.isZipped()) 
		{
			try {
				// Replaces this message's own payload with the zipped form until it is marshalled.
				setPayload(ZIPFunctions.zip(payload));
			} catch (IOException ze) {
				throw new SOAException("SOAMQMessage::send() - zip payload failed. This should not suppose to be happened!");
			}
		}
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - start to marshal a message.");
		// Zipping must happen before marshalling, because marshal() writes whatever payload is
		// stored at this point.
		String formattedOutput = this.marshal();
		if (this.isZipped())
			setPayload(payload);
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - end of marshal a message.");
		SoaMqConnector.getInstance().send(connectorPoolName,formattedOutput.getBytes());
	}

	/**
	 * Transmit the existing SOAMessage object content then waits for and
	 * returns any response.  Calling this method
	 * implies the SOAMessage is marked as being synchronous, otherwise an exception will be
	 * thrown.
	 * <p>
	 * This is a blocking version of sending a SOAMessage.
	 * <p>
	 * @return a SOAMessage object with the response.
	 * @throws SOAException could not complete send operation, or the response has a bad status
	 */
	public SOAMessage sendReceive() throws SOAException {
		String methodPrefix = "SOAMQMessage::sendReceive() - ";
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(methodPrefix + "sending this: " + this.toString());
		}
		assertSynchronous();
		if (this.isEncrypted()) {
			String error = "SOAMQMessage::sendReceive() - encryption is not supported this version yet.";
			throw new SOAException(error);
		}
		String payload = getPayload();
		if (this.isZipped()) {
			try {
				// Zips this message's payload in place until it is marshalled.
				setPayload(ZIPFunctions.zip(payload));
			} catch (IOException ze) {
				throw new SOAException("SOAMQMessage::sendReceive() - zip payload failed. This should not suppose to be happened!");
			}
		}

		String response = null;
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - start to marshal a message.");
		String formattedOutput = this.marshal();
		if (this.isZipped())
			setPayload(payload);
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - end of marshal a message.");
		byte[] responseBytes =
			SoaMqConnector.getInstance().sendReceive(
				connectorPoolName,
				formattedOutput.getBytes(),
				-1);
		if (responseBytes == null) {
			// null is returned on timeout or other error while awaiting the response
			SOAException ex =
				SOAException.forTimeoutError(
					methodPrefix
						+ "timeout or other error encountered while awaiting response.");
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo(
					methodPrefix + "no response throwing: " + ex);
			}
			throw ex;
		} else {
			// Decoded with the platform default charset, the same one getBytes() used when
			// encoding the request.
			response = new String(responseBytes);
		}

		// The reply is parsed into a new SOAMQMessage. It uses the payloadType setting read when
		// that object is created.
		SOAMessage responseSoaMessage = new SOAMQMessage();
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - start to unmarshal a message.");
		responseSoaMessage.unmarshal(response);
		if (ResSystem.isDevelopment() )
			DebuggingLog.printError("SOAMQMessage - start to unmarshal a message.");

		if (this.isEncrypted()) {
			String error =
				"SOAMQMessage::sendReceive() - DeEncryption is not supported this version yet.";
			throw new SOAException(error);
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(
				methodPrefix
					+ "returning received SOAMessage: "
					+ responseSoaMessage.toString());
		}
		// A status code above zero marks a bad status. Zero and negative codes are returned as
		// normal replies.
		if (responseSoaMessage.getSoaStatusCode() > 0) {
			SOAException soaException =
				SOAException.fromBadStatusSoaMessage(responseSoaMessage);
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo(
					methodPrefix
						+ "received bad status soa message throwing: "
						+ soaException);
			}
			throw soaException;
		} //throw out any "bad" soa messages
		return responseSoaMessage;
	}

	/**
	 * Set the connector pool name which this SOAMQMessage will use.
	 *
	 * @param configurationName connector pool name to use
	 */
	public void setConnectorPoolName(String configurationName) {
		this.connectorPoolName = configurationName;
	}
}
