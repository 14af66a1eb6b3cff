/*
 * Holds a message's data as a byte array: empty for a new message, or read from a stream up to the
 * owning Message's maximum size. The owner also names the encoding that toString uses.
 */
package com.zalroren.base.message.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The data of a message as bytes.
 */
public class ByteBasedMessageData {

	private final Message owner;

	private byte[] bytes;

	public ByteBasedMessageData(Message owner) {
		this.owner = owner;
		this.bytes = new byte[0];
	}

	/**
	 * Reads the rest of the stream, up to the owner's maximum size.
	 */
	public ByteBasedMessageData(InputStream input, Message owner) throws IOException {
		this.owner = owner;
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// room bounds the bytes read: with a maximum of 10000, the first read asks for at most
		// 8192 bytes and the next for at most 10000 minus what came. The loop stops at the maximum
		// even when the stream holds more.
		int room = owner.getMaximumSize();
		while (room > 0 && (count = input.read(buffer, 0, Math.min(buffer.length, room))) != -1) {
			read.write(buffer, 0, count);
			room -= count;
		}
		this.bytes = read.toByteArray();
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}

	public void writeBytesOn(ByteArrayOutputStream stream) {
		stream.write(bytes, 0, bytes.length);
	}

	public String toString() {
		try {
			// If the owner names an encoding the platform does not support, the platform's default
			// charset is used.
			return new String(bytes, owner.getByteEncoding());
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
