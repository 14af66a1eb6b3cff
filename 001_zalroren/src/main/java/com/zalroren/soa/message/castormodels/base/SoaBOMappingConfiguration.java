/*
 * Reads the business object mapping from XML through Castor's class-based Unmarshaller, adding no
 * fields of its own; malformed or invalid XML ends in MarshalException or ValidationException.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The business object mapping of the SOA factory.
 */
public class SoaBOMappingConfiguration extends MappingConfiguration {

	private static final long serialVersionUID = 1L;

	public static SoaBOMappingConfiguration unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (SoaBOMappingConfiguration) Unmarshaller.unmarshal(SoaBOMappingConfiguration.class, reader);
	}
}
