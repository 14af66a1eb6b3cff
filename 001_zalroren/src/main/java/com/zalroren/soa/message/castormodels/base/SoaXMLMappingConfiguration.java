/*
 * Gives the SOA factory's mapping a typed entry point: a Castor unmarshaller reads XML from the
 * reader into an instance of this class.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The BFRB (XML) mapping of the SOA factory.
 */
public class SoaXMLMappingConfiguration extends MappingConfiguration {

	private static final long serialVersionUID = 1L;

	public static SoaXMLMappingConfiguration unmarshal(Reader reader) throws MarshalException, ValidationException {
		// Castor builds an instance of the class it is given, so the cast matches.
		return (SoaXMLMappingConfiguration) Unmarshaller.unmarshal(SoaXMLMappingConfiguration.class, reader);
	}
}
