package com.zalroren.base.exceptions;

/**
 * An error while an application processes a request; it may say that a retry can succeed.
 */
public class ApplicationProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether retrying the request can succeed; false unless given.
	 */
	private final boolean retryable;

	public ApplicationProcessingException(ErrorStatus status) {
		// The message is the status text "code: description", or "null" for a null status.
		this(String.valueOf(status), false);
	}

	public ApplicationProcessingException(ErrorStatus status, boolean retryable) {
		this(String.valueOf(status), retryable);
	}

	public ApplicationProcessingException(String message) {
		this(message, false);
	}

	public ApplicationProcessingException(String message, boolean retryable) {
		super(message);
		this.retryable = retryable;
	}

	public boolean isRetryable() {
		return retryable;
	}
}
