package com.zalroren.base.logs;

import com.zalroren.base.collections.ConfigurationProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file described by a configuration section: Directory, Filename, FilenameExtension,
 * EchoSystemOut and Flush. With no Filename nothing is written to a file; the lines are echoed to
 * System.out when EchoSystemOut is set.
 */
public class LogFile {

	private PrintWriter writer;

	private final boolean echo;

	private final boolean flush;

	private final String path;

	public LogFile(ConfigurationProperties config, String section, boolean echoByDefault) {
		// EchoSystemOut defaults to the caller's choice; Flush defaults to true.
		echo = config.getBooleanProperty(section, "EchoSystemOut", echoByDefault);
		flush = config.getBooleanProperty(section, "Flush", true);
		String fileName = config.getProperty(section, "Filename");
		// An empty Filename is treated like none.
		if (fileName == null || fileName.length() == 0) {
			path = null;
			return;
		}
		String directory = config.getProperty(section, "Directory", ".");
		String extension = config.getProperty(section, "FilenameExtension", "log");
		// Directory defaults to "." and the extension to "log", so Filename "err" gives err.log in
		// the working folder. An empty extension leaves the name bare.
		path = new File(directory, extension.length() == 0 ? fileName : fileName + "." + extension).getPath();
	}

	public boolean echoToSystem() {
		return echo;
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * Writes one line (or block) as it is.
	 */
	public synchronized void println(String text) {
		if (echo) {
			System.out.println(text);
		}
		if (path == null) {
			return;
		}
		try {
			// The file is opened at the first line, not in the constructor, so a log that is never
			// written creates no file.
			if (writer == null) {
				File file = new File(path);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				// Appends to an existing file, in UTF-8.
				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			}
			writer.println(text);
			if (flush) {
				writer.flush();
			}
		} catch (IOException e) {
			// Failure to open is reported on System.err and the line is lost; the next line tries
			// to open again.
			System.err.println("Cannot write log " + path + ": " + e.getMessage());
		}
	}

	public synchronized void close() {
		if (writer != null) {
			writer.close();
			// A later println reopens the file.
			writer = null;
		}
	}
}
