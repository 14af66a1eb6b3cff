/*
 * Carries a marshalled SOA message over a raw socket to the configured address and port, through
 * the shared SocketConnector. send is the one-way path and asserts that the message is
 * asynchronous. sendReceive asserts that it is synchronous, waits for bytes back and unmarshals
 * them into a new SOASockMessage; a missing reply or a positive status code becomes SOAException.
 * Both methods refuse encrypted messages. When zipping is on, both compress the payload only while
 * marshal runs, so the caller's message keeps its plain payload afterwards.
 */
package com.zalroren.soa.message;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ZIPFunctions;
import com.zalroren.esb.socket.connector.SocketConnector;

import java.io.IOException;

/*
 * A message sent over a socket connection to a configured IP address and port.
 * 
 * */
public class SOASockMessage extends SOAMessage {
	
	
    private String ipAddress = "" ;
	private int ipPort;
    

	public String getIPAddress() {
		return ipAddress;
	}


	public int getIPPort() {
		return ipPort;
	}

	public void send() throws SOAException {
		String methodName = "SOASockMessage::send() - ";
		
		if (DebuggingLog.willPrintDetailedInfo()) 
			DebuggingLog.printDetailedInfo(methodName + "sending this: " + this.toString()); 				
		
		this.assertAsynchronous();
		
		if(this.isEncrypted()){
			throw new SOAException( methodName +
					"encryption is not supported this version yet."
					);
		}
		
		String payload = this.getPayload();
		// The payload is swapped in place because marshal takes no argument and works from this
		// object's fields.
		if(this.isZipped()){
			try {
				this.setPayload(
				   ZIPFunctions.zip(payload)
				);
			} catch (IOException e) {
				throw new SOAException( methodName +
						"zip payload failed. This should not suppose to be happened!"
						); 
			}			
		}
		
		String msg = this.marshal();
		// Puts back the unzipped payload saved above, now that marshal has captured the zipped
		// one.
		if(this.isZipped())
			this.setPayload(payload);
		// getBytes encodes with the platform default charset, and sendReceive decodes replies with
		// new String, which also uses the default.
		SocketConnector.getInstance().sendOnly(ipAddress,ipPort,msg.getBytes());
	}

	public SOAMessage sendReceive() throws SOAException {
		String methodName = "SOASockMessage::sendReceive() - ";
		
		if (DebuggingLog.willPrintDetailedInfo()) 
			DebuggingLog.printDetailedInfo(methodName + "sending this: " + this.toString()); 				
			
		this.assertSynchronous();
		
		if(this.isEncrypted()){
			throw new SOAException( methodName +
					"encryption is not supported this version yet."
					);
		}
		
		String payload = this.getPayload();
		if(this.isZipped()){
			try {
				this.setPayload(
				   ZIPFunctions.zip(payload)
				);
			} catch (IOException e) {
				throw new SOAException( methodName +
						"zip payload failed. This should not suppose to be happened!"
						); 
			}			
		}
		
		
		byte[] result = null;
		String msg = this.marshal();
		if(this.isZipped())
			this.setPayload(payload);

		result = SocketConnector.getInstance().sendAndReceive(ipAddress,ipPort,msg.getBytes());
		// A null result from sendAndReceive is treated as a timeout and reported through
		// SOAException.forTimeoutError.
		if(result==null){
			SOAException ex = 
				SOAException.forTimeoutError(
						new StringBuffer()
						.append(methodName)
						.append("timeout or other error encountered while awaiting response.")
						.toString()
				);
			
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo(
						new StringBuffer()
						.append(methodName)
						.append("no response throwing: ")
						.append(ex).toString()
				);
			}
			throw ex;
		}
		
		SOAMessage response = new SOASockMessage();
		// The reply is parsed into a fresh message, leaving this one untouched.
		response.unmarshal(new String(result));
		
		
		if(this.isEncrypted()){
			throw new SOAException( methodName +
					"DeEncryption is not supported this version yet."
					); 
		}
		
		if (DebuggingLog.willPrintDetailedInfo()) 
			DebuggingLog.printDetailedInfo(methodName + 
					"returning received SOAMessage: " + response.toString()); 				
		
		// Any status code above zero counts as failure: 1 throws, 0 returns the response. The
		// exception is built from the whole response message.
		if(response.getSoaStatusCode() > 0){
			SOAException ex = SOAException.fromBadStatusSoaMessage(response);
			
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo(
						new StringBuffer()
						.append(methodName)
						.append("received bad status soa message throwing: ")
						.append(ex).toString()
				);
			}
			throw ex;
		}
		
		return response;		
	}
	
	public void setIPAddress(String ipAddress){
		this.ipAddress = ipAddress;
	}
	
	public void setIPPort(int ipPort){
		this.ipPort = ipPort;
	}
}
