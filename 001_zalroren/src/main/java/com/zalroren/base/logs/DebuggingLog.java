package com.zalroren.base.logs;

import com.zalroren.base.collections.ConfigurationProperties;

/**
 * The debugging log, described by [Debugging Log]. A line is written when its level (error 2,
 * warning 3, information 4, detailed 5, ultra detailed 6) is at most the section's DebugLevel.
 */
public class DebuggingLog {

	private static final String SECTION = "Debugging Log";

	/**
	 * Until initialize runs, lines go only to System.out, since an empty configuration names no
	 * file.
	 */
	private static LogFile file = new LogFile(new ConfigurationProperties(), SECTION, true);

	/**
	 * The default of 3 passes errors and warnings only.
	 */
	private static int level = 3;

	/**
	 * Opens the log that the configuration describes, closing the one before.
	 */
	public static synchronized void initialize(ConfigurationProperties config) {
		file.close();
		file = new LogFile(config, SECTION, false);
		// A missing or non-numeric DebugLevel gives 3.
		level = config.getIntegerProperty(SECTION, "DebugLevel", 3);
	}

	private static void print(int lineLevel, String tag, String text) {
		// At level 4, errors, warnings and information are printed, but not detailed lines.
		if (lineLevel <= level) {
			file.println(LogFile.timestamp() + " " + tag + " " + text);
		}
	}

	public static void printError(String text) {
		print(2, "ERROR", text);
	}

	public static void printWarning(String text) {
		print(3, "WARN ", text);
	}

	public static void printInformation(String text) {
		print(4, "INFO ", text);
	}

	public static void printDetailedInfo(String text) {
		print(5, "DETL ", text);
	}

	public static void printUltraDetailedInfo(String text) {
		print(6, "ULTRA", text);
	}

	public static boolean willPrintInformation() {
		return level >= 4;
	}

	public static boolean willPrintDetailedInfo() {
		return level >= 5;
	}

	public static boolean willPrintUltraDetailedInfo() {
		return level >= 6;
	}
}
