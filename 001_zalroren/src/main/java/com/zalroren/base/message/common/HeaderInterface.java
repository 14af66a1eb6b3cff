package com.zalroren.base.message.common;

import java.io.ByteArrayOutputStream;

/**
 * What Message needs of a header: its size and its bytes.
 */
public interface HeaderInterface {

	/**
	 * @return the size of the header in bytes.
	 */
	int length();

	void writeBytesOn(ByteArrayOutputStream stream);
}
