/*
 * Holds the SOA factory's message descriptions in the order added and reads them from XML through
 * Castor's class-based Unmarshaller.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The configuration of the SOA factory: a description of each message it makes.
 */
public class SoaMessageFactoryConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SoaMessageDescription> soaMessageDescriptions = new ArrayList<SoaMessageDescription>();

	public void addSoaMessageDescription(SoaMessageDescription description) {
		soaMessageDescriptions.add(description);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to count minus one.
	 */
	public SoaMessageDescription getSoaMessageDescription(int index) {
		return soaMessageDescriptions.get(index);
	}

	/**
	 * Returns a new array on each call, so changing it leaves the list unchanged; an empty list
	 * gives an empty array.
	 */
	public SoaMessageDescription[] getSoaMessageDescription() {
		return soaMessageDescriptions.toArray(new SoaMessageDescription[soaMessageDescriptions.size()]);
	}

	public int getSoaMessageDescriptionCount() {
		return soaMessageDescriptions.size();
	}

	public static SoaMessageFactoryConfiguration unmarshal(Reader reader) throws MarshalException,
			ValidationException {
		// Malformed or invalid XML ends in MarshalException or ValidationException.
		return (SoaMessageFactoryConfiguration) Unmarshaller.unmarshal(SoaMessageFactoryConfiguration.class, reader);
	}
}
