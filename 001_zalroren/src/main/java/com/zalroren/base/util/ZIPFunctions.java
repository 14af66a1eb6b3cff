/*
 * Turns text into UTF-8 bytes, GZIP-compresses them and Base64-encodes the result, and unzip
 * reverses each step in turn.
 */
package com.zalroren.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a text payload to GZIP in Base64, so that it can travel as text, and back.
 */
public class ZIPFunctions {

	public static String zip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zipped = new GZIPOutputStream(bytes);
		zipped.write(text.getBytes(StandardCharsets.UTF_8));
		// Closing writes the GZIP trailer into the buffer, so it must come before toByteArray.
		zipped.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static String unzip(String text) throws IOException {
		// The MIME decoder skips line breaks and other non-Base64 characters, so wrapped input
		// decodes as well.
		GZIPInputStream zipped = new GZIPInputStream(
				new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.trim())));
		try {
			return new String(zipped.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			zipped.close();
		}
	}
}
