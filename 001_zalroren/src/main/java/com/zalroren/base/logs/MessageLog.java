package com.zalroren.base.logs;

/**
 * The message (error) log of the system, as ResSystem.getLog() returns it.
 */
public interface MessageLog {

	/**
	 * @param severity "I", "W" or "E"
	 * @param code the message code, such as MB00
	 */
	void note(String severity, String code, String text);

	void note(String text);

	/**
	 * Records the text together with the throwable's stack trace.
	 */
	void reportException(Throwable throwable, String text);

	void bulkNote(String text);
}
