package com.zalroren.esb.socket.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;

/**
 * This class utilizes an input stream, and understands how to read frames
 * of messages synchronously.
 */
public class FrameReader {
	private static final int READ_CHUNK_SIZE = 8192;

	PushbackInputStream input;

	/**
	 * FrameReader constructor comment.
	 */
	public FrameReader(InputStream input) {
		super();
		// A byte read to see whether a frame has begun is pushed back for its length.
		this.input = new PushbackInputStream(input);
	}
	public void close() throws IOException {
		input.close();
	}
	/**
	 * Method readFrame reads an entire frame from the stream.  It uses
	 * the  protocal provided to deduce the length of the message to
	 * expect, and then starts reading.  An exception is thrown if
	 * the entire frame cannot be read.
	 * @param protocal
	 * @return byte[]
	 * @throws IOException, PartialReadException
	 */
	public byte[] readFrame(MessageHeader protocal)
		throws IOException, PartialReadException {
		int bytesRead = 0;

		// A timeout before a frame's first byte is left to the caller, as an idle wait. Once the
		// frame has begun, a timeout ends it, since the next read would start mid-frame.
		int first = input.read();
		// At end of stream nothing is pushed back, and the length read then meets the end of the
		// stream itself.
		if (first != -1)
			input.unread(first);
		int msgLength;
		try {
			msgLength =  protocal.readMessageLength(input);
		} catch (InterruptedIOException e) {
			throw new PartialReadException("Timed out within the length of the Data");
		}
		
		// The buffer is the frame length, capped at 8192 and at least 1. A 100-byte frame uses 100
		// bytes and a 20000-byte frame 8192; a 0-byte frame returns an empty array without
		// reading.
		int chunkSize = Math.max(1, Math.min(msgLength, READ_CHUNK_SIZE));
		ByteArrayOutputStream msgBytes = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int i = 0;
		while (i < msgLength)
		{
			try {
				// Never asks for more than the frame still needs, so bytes of the next frame stay
				// in the stream.
				bytesRead = input.read(buffer, 0, Math.min(buffer.length, msgLength - i));
			} catch (InterruptedIOException e) {
				throw new PartialReadException("Timed out after "+i+" bytes of the Data. Expecting "+String.valueOf(msgLength),msgBytes.toByteArray());
			}
			if (bytesRead == -1)
			{
				throw new PartialReadException("Could only read "+i+" bytes of the Data. Expecting "+String.valueOf(msgLength),msgBytes.toByteArray());
			}
			msgBytes.write(buffer, 0, bytesRead);
			i += bytesRead;
		}		
		return msgBytes.toByteArray();
	}
	/**
	 * Method readBytes reads the number of requested bytes from the input,
	 * throwing an exception if there aren't enough bytes left to satisfy
	 * the request.
	 * @param count
	 * @return byte[]
	 * @throws IOException, PartialReadException
	 */
	public byte[] readBytes(int count) 
		throws IOException, PartialReadException {

		int bytesRead = 0;
		byte[] b = new byte[count];
		// Reads one byte per call, so each call returns 1 or -1.
		for (int i = 0; i < count; i++)
		{
			bytesRead = input.read(b, i, 1);
			if (bytesRead == -1)
			{
				// On failure the exception carries the full count-sized array, with only its first
				// i bytes filled.
				throw new PartialReadException("Could only read "+i+" bytes of the Data. Expecting "+String.valueOf(count),b);
			}
		}
		return b;
	}
}
