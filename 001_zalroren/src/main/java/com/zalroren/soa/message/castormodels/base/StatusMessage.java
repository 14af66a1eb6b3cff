/*
 * Plain serializable bean pairing a status code with its text; both fields start null and change
 * only through the setters.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * A status (error) code with its text.
 */
public class StatusMessage implements Serializable {

	/**
	 * Fixed version, so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String statusMessageCode;

	private String statusMessageText;

	public String getStatusMessageCode() {
		return statusMessageCode;
	}

	public void setStatusMessageCode(String statusMessageCode) {
		this.statusMessageCode = statusMessageCode;
	}

	public String getStatusMessageText() {
		return statusMessageText;
	}

	public void setStatusMessageText(String statusMessageText) {
		this.statusMessageText = statusMessageText;
	}
}
