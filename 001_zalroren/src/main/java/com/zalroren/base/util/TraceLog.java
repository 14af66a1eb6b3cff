package com.zalroren.base.util;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.logs.LogFile;

/**
 * A trace file described by a configuration section (Directory, Filename, FilenameExtension,
 * EchoSystemOut, Flush). Its blocks are headed by the standard heading prefix and a timestamp.
 */
public class TraceLog {

	private final LogFile file;

	/**
	 * The prefix is empty until it is set, so by default each heading starts with a blank.
	 */
	private String headingPrefix = "";

	public TraceLog(ConfigurationProperties config, String section) {
		file = new LogFile(config, section, false);
	}

	public void setStandardHeadingPrefix(String prefix) {
		headingPrefix = prefix;
	}

	public boolean echoToSystem() {
		return file.echoToSystem();
	}

	public void bulkNote(String text) {
		// The heading and the text go out in one println, so they are written together.
		file.println(headingPrefix + " " + LogFile.timestamp() + System.lineSeparator() + text);
	}

	public void println(String line) {
		file.println(line);
	}
}
