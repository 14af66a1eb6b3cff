/*
 * Reads or replaces the whole contents of one named file as UTF-8 text; the name is kept and
 * resolved on each call.
 */
package com.zalroren.base.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads or writes a whole text file.
 */
public class FileReaderWriterUtil {

	private final String fileName;

	public FileReaderWriterUtil(String fileName) {
		this.fileName = fileName;
	}

	public String readFully() throws IOException {
		// Bytes that are not valid UTF-8 become replacement characters; no error is raised.
		return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
	}

	public void writeFully(String text) throws IOException {
		// With no options, Files.write creates the file or truncates it, so earlier contents are
		// lost.
		Files.write(Paths.get(fileName), text.getBytes(StandardCharsets.UTF_8));
	}
}
