package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * The base of the payload of every SOA response: its status and status messages.
 */
public class SoaResponsePayloadType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is 0 until it is set.
	 */
	private int statusCode;

	/**
	 * This stays null until it is set or read.
	 */
	private StatusMessages statusMessages;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public StatusMessages getStatusMessages() {
		return statusMessages;
	}

	public void setStatusMessages(StatusMessages statusMessages) {
		this.statusMessages = statusMessages;
	}
}
