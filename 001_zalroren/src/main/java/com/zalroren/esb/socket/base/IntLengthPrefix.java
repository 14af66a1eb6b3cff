package com.zalroren.esb.socket.base;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The sender and receiver exchange message lengths via a 4-byte
 * (integer) length header. 
 */
public class IntLengthPrefix
	implements MessageHeader
{

	/**
	 * IntLengthPrefix constructor comment.
	 */
	public IntLengthPrefix()
	{
		super();
	}

	/**
	 * @see MessageHeader#getHeaderLength()
	 */
	public int getHeaderLength()
	{
		return 4;
	}

	/**
	 * @see MessageHeader#readMessageLength(InputStream)
	 */
	public int readMessageLength(InputStream is) throws IOException, PartialReadException
	{
		
		// Reads the four bytes one at a time, so a lost connection is noticed at the exact byte;
		// unread bytes stay zero in the attached array.
		byte[] b = new byte[getHeaderLength()];
		
		for (int i = 0; i < getHeaderLength(); i++)			
		{
			if (is.read(b, i, 1) == -1) //loss of connection during receive
			{
				throw new PartialReadException("Connection lost", b);
			} 
		}		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
		
		// Big-endian: the bytes 00 00 01 00 give 256.
		int dataLength = dis.readInt();
		// Values below 4, including negatives, are rejected.
		if (dataLength < getHeaderLength()) 
		{
			throw new PartialReadException("Invalid message length: "+String.valueOf(dataLength));
		}
		return dataLength;
	}

	/**
	 * @see MessageHeader#writeMessageLength(DataOutputStream, int)
	 */
	public void writeMessageLength(DataOutputStream dos, int length)
		throws IOException
	{
		dos.writeInt(length);
	}

}
