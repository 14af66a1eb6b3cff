/*
 * Contract for models that can check themselves and write their marshalled form to a Writer;
 * SOACommand uses this form to build string payloads.
 */
package com.zalroren.soa.message.castormodels.common;

import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public interface CastorModelInterface {
	public abstract boolean isValid();
	
	public abstract void marshal(Writer writer) throws MarshalException, ValidationException;

	public abstract void validate() throws ValidationException;

}
