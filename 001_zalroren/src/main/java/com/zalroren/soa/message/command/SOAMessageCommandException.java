/*
 * Unchecked exception that carries a library error code and, optionally, the StatusMessages of a
 * failed response payload. SOASendReceiveMessageCommand throws it with code 102 when a reply has
 * status 1.
 */
package com.zalroren.soa.message.command;

import com.zalroren.soa.message.SOAMessageLibrary;
import com.zalroren.soa.message.castormodels.base.StatusMessages;

public class SOAMessageCommandException extends RuntimeException {
	private static final long serialVersionUID = -4664563072695221243L;

	private String errorCode;
	private StatusMessages statusMessages;
	
	/**
	 * Defaults the error code to library code 100 and leaves the status messages null.
	 */
	public SOAMessageCommandException(String message){
		this(message,SOAMessageLibrary.getStringCode(100));
	}
	
	public SOAMessageCommandException(String message, String errorCode){
		super(message);
		this.setErrorCode(errorCode);
	}
	
	public SOAMessageCommandException(String message, String errorCode, StatusMessages statusMessages){
		this(message, errorCode);
		this.setStatusMessages(statusMessages);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public StatusMessages getStatusMessages() {
		return statusMessages;
	}

	private void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	private void setStatusMessages(StatusMessages statusMessages) {
		this.statusMessages = statusMessages;
	}

}
