/*
 * Takes the first element out of a SOAP envelope's body. A SOAPEnvelope payload is read directly
 * through its body. Any other payload goes to SOAPUtils.extractSOAPEnvelope, and any exception
 * raised there is reported as a malformed envelope.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.xml.SOAPUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;

public class SOAPExtract extends Transformer {

	public SOAPExtract() {
		
	}

	@Override
	public Object transform(final Object payload) throws ResFlowException {
		OMElement messageBody;
		if (payload instanceof SOAPEnvelope) {
			SOAPBody body = ((SOAPEnvelope)payload).getBody();
			// Only the first child of the body is kept and any others are dropped; a body with no
			// child element yields null.
			messageBody = body.getFirstElement();
		} else {
			try {
				messageBody = SOAPUtils.extractSOAPEnvelope(payload);
			} catch (Exception e) {
				throw new TranformFlowException("The string is not a well-form SOAP envelope.", e);
			}
		}
		return messageBody;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public String toString() {
		return "[SOAPExtract]";
	}

	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SOAPExtract that = (SOAPExtract) o;

		return Objects.equal(_name, that._name) &&
				Objects.equal(_id, that._id);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping the two consistent.
		return Objects.hashCode(_name, _id);
	}
}
