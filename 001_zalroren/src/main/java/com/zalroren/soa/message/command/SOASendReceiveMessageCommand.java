/*
 * Sends a message built by SOACommand, waits for the reply and stores it as castorModelResponse
 * for the caller to read after execute. A SOAP reply's raw connector result is stored as it is.
 * Any other reply's payload is read back into a SoaResponsePayloadType, by Java deserialization or
 * by Castor unmarshalling into responseClass, depending on the PayloadType setting. A status code
 * of 1 raises SOAMessageCommandException.
 */
package com.zalroren.soa.message.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAMessage;
import com.zalroren.soa.message.SOAMessageLibrary;
import com.zalroren.soa.message.SOAPMessage;
import com.zalroren.soa.message.castormodels.base.SoaResponsePayloadType;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

import java.io.StringReader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class SOASendReceiveMessageCommand extends SOACommand{

    private SOAMessage message;	
	private Object castorModelResponse;
	/**
	 * Target class for Castor unmarshalling, used only when PayloadType is not Object; it must map
	 * to a SoaResponsePayloadType subtype for the cast.
	 */
	private Class responseClass;
	
	public SOASendReceiveMessageCommand(String messageType, CastorModelInterface castorModel, Class responseClass) {
		super(messageType, castorModel);
		this.setResponseClass(responseClass);
	}

	/**
	 * Lets a subclass supply a reply that has already been received; dispatch then processes it
	 * without calling sendReceive.
	 */
	protected SOASendReceiveMessageCommand(String messageType, CastorModelInterface castorModel, Class responseClass, SOAMessage msg) {
		this(messageType,castorModel,responseClass);
		this.setMessage(msg);
	}

	public Object getCastorModelResponse() {
		return castorModelResponse;
	}

	private Class getResponseClass() {
		return responseClass;
	}
	
	private SOAMessage getMessage() {
		return message;
	}

	@Override
	protected Command dispatch(SOAMessage msg) throws SOAException, ValidationException, MarshalException {
		// a preset message is used as the response instead of sending
		SOAMessage response = (this.getMessage()!=null)?this.getMessage():msg.sendReceive(); 

		if (response instanceof SOAPMessage) {
			this.setCastorModelResponse(((SOAPMessage) response).getResponse());
		}else{
		String payload = response.getPayload();

		if(ResSystem.isDevelopment())
			DebuggingLog.printError("SOASendReceiveMessageCommand - start to unmarshal a payload.");

		SoaResponsePayloadType resPayload = null;

		if("Object".equalsIgnoreCase(ResSystem.getConfig().getProperty("Business Domain", "PayloadType", "Xml")))
		   resPayload =  deserializePayload(payload);
		else
		   resPayload = (SoaResponsePayloadType) Unmarshaller.unmarshal(this.getResponseClass(), new StringReader(payload));
		
		if(ResSystem.isDevelopment())
			DebuggingLog.printError("SOASendReceiveMessageCommand - end of unmarshal a payload.");
		
		// The response is stored before the status check, so it is set on this command even when
		// the exception below is thrown.
		this.setCastorModelResponse(resPayload);
		int statusCode = resPayload.getStatusCode();
		// Only status 1 fails here; 0 or 2, for example, return normally with the payload stored.
		if(statusCode == 1){
			// Carries library code 102 and the payload's status messages so that callers can
			// inspect them.
			String errorCode = SOAMessageLibrary.getStringCode(102);
			throw new SOAMessageCommandException(
					new StringBuffer()
					  .append("SOAResponsePayload returned status code: ")
                      .append(statusCode)
					  .toString(),
					  errorCode,
					  resPayload.getStatusMessages()
					  );
		}
		}
		return this;
	}
	
	private void setCastorModelResponse(Object castorModelResponse) {
		this.castorModelResponse = castorModelResponse;
	}	
	
	private void setResponseClass(Class responseClass) {
		this.responseClass = responseClass;
	}

	private void setMessage(SOAMessage message) {
		this.message = message;
	}
	
}
