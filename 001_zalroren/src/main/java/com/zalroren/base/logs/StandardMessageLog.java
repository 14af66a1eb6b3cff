/*
 * Formats messages as timestamped text and writes each through one LogFile, which echoes it and
 * appends it to a file as its configuration section says.
 */
package com.zalroren.base.logs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The message log that writes timestamped lines to a LogFile.
 */
public class StandardMessageLog implements MessageLog {

	private final LogFile file;

	public StandardMessageLog(LogFile file) {
		this.file = file;
	}

	public void note(String severity, String code, String text) {
		// A line is the timestamp, severity, code and text joined by single spaces, such as the
		// timestamp followed by "E SYS99 text".
		file.println(LogFile.timestamp() + " " + severity + " " + code + " " + text);
	}

	public void note(String text) {
		// A plain note is information with an empty code, so two spaces follow the "I".
		note("I", "", text);
	}

	public void reportException(Throwable throwable, String text) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		// The text and its stack trace go in one println, so no other line can come between them.
		file.println(LogFile.timestamp() + " E EXCP " + text + System.lineSeparator() + trace);
	}

	public void bulkNote(String text) {
		file.println(LogFile.timestamp() + System.lineSeparator() + text);
	}

	public void close() {
		file.close();
	}
}
