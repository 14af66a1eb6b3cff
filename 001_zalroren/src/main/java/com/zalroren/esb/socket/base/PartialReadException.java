package com.zalroren.esb.socket.base;

/**
 * This exception is thrown when a frame cannot be read completely.
 * It may carry the bytes that were read.
 */
public class PartialReadException extends Exception {

	private static final long serialVersionUID = 7069713376124469722L;
	/**
	 * Bytes received before the failure; null when built without them. readFrame passes only the
	 * bytes actually read, while readBytes passes the whole requested array.
	 */
	private byte[] partialData;

	/** Creates a new instance of PartialReadException */
	public PartialReadException() {
		super();
	}

	public PartialReadException(String msg) {
		super(msg);
	}

	public PartialReadException(String msg, byte[] partialData) {
		super(msg);
		this.partialData = partialData;
	}

	/**
	 * Returns the partialData.
	 * @return byte[]
	 */
	public byte[] getPartialData() {
		return partialData;
	}

	/**
	 * Sets the partialData.
	 * @param partialData The partialData to set
	 */
	private void setPartialData(byte[] partialData) {
		this.partialData = partialData;
	}

}
