/*
 * Pairs an error code with its description; toString gives "code: description", which
 * ApplicationProcessingException uses as its message.
 */
package com.zalroren.base.exceptions;

/**
 * An error code with its description.
 */
public class ErrorStatus {

	private final String code;

	private final String description;

	public ErrorStatus(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String toString() {
		return code + ": " + description;
	}
}
