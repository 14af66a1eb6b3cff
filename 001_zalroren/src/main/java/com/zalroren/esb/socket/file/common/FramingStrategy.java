package com.zalroren.esb.socket.file.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the length prefix in front of each frame. writeLength takes the data length,
 * and readLength returns the number of data bytes that follow.
 */
public interface FramingStrategy {
	/**
	 * @return the integer size of the prefix length
	 */
	public int getPrefixLength();
	
	/**
	 * @param stream
	 * @return the integer length of the Data
	 * @throws IOException
	 */
	public int readLength(InputStream stream) throws IOException, IncompleteDataException;
	public void writeLength(DataOutputStream stream, int length) throws IOException;
		
}
