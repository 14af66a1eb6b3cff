/*
 * Passes each MessageLog call to two logs, the first and then the second; set through
 * ResSystem.setLog, it makes every system message reach both.
 */
package com.zalroren.base.logs;

/**
 * A message log that hands every call to two logs.
 */
public class MessageLogSplitter implements MessageLog {

	private final MessageLog first;

	private final MessageLog second;

	public MessageLogSplitter(MessageLog first, MessageLog second) {
		this.first = first;
		this.second = second;
	}

	public void note(String severity, String code, String text) {
		// An exception thrown by the first log ends the call before the second log is reached.
		first.note(severity, code, text);
		second.note(severity, code, text);
	}

	public void note(String text) {
		first.note(text);
		second.note(text);
	}

	public void reportException(Throwable throwable, String text) {
		first.reportException(throwable, text);
		second.reportException(throwable, text);
	}

	public void bulkNote(String text) {
		first.bulkNote(text);
		second.bulkNote(text);
	}
}
