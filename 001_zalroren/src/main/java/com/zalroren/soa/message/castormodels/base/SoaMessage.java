/*
 * Pairs a header with a payload string and converts the whole object to and from XML through
 * Castor's Marshaller and Unmarshaller, the payload travelling as text.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * An SOA message: its header and its payload text.
 */
public class SoaMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private SoaHeader soaHeader;

	private String soaPayload;

	public SoaHeader getSoaHeader() {
		return soaHeader;
	}

	public void setSoaHeader(SoaHeader soaHeader) {
		this.soaHeader = soaHeader;
	}

	public String getSoaPayload() {
		return soaPayload;
	}

	public void setSoaPayload(String soaPayload) {
		this.soaPayload = soaPayload;
	}

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Malformed or invalid XML ends in MarshalException or ValidationException; the cast expects
	 * the XML to map to a SoaMessage.
	 */
	public static SoaMessage unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (SoaMessage) Unmarshaller.unmarshal(SoaMessage.class, reader);
	}
}
