/*
 * Wraps a payload as the body of a SOAP envelope through SOAPUtils.warpSOAPEnvelope, using the
 * envelope namespace chosen by setNsURI. An OMElement payload is used directly. Any other payload,
 * including one that is already a SOAPEnvelope, is first parsed from its string form into an
 * OMElement.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.xml.SOAPUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

import java.io.UnsupportedEncodingException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;

public class SOAPEnveloper extends Transformer {

    private String _nsURI;

    public SOAPEnveloper() {
    }

    public void setNsURI(String nsURI) {
        // Only the exact value SOAP1.2 selects the SOAP 1.2 envelope namespace; any other string
        // selects SOAP 1.1. A null argument throws NullPointerException, and if the setter is
        // never called, _nsURI stays null.
        if (nsURI.equals("SOAP1.2")) {
            this._nsURI = "http://www.w3.org/2003/05/soap-envelope";
        } else {
            this._nsURI = "http://schemas.xmlsoap.org/soap/envelope/";
        }
    }

    @Override
    public Object transform(final Object payload) throws ResFlowException {
        OMElement body;
        // A SOAPEnvelope is itself an OMElement, so it is excluded here and parsed again from its
        // text instead of being used as the body directly.
        if (payload instanceof OMElement && !(payload instanceof SOAPEnvelope)) {
            body = (OMElement) payload;
        } else {
            try {
                body = XMLUtils.translateOMElementForSure(payload.toString());
            } catch (UnsupportedEncodingException e) {
                throw new TranformFlowException("XML has a unsupported encoding.", e);
            } catch (Exception e) {
                // Encoding errors are caught first; any other parse failure is reported as
                // malformed XML.
                throw new TranformFlowException("The string is not a well-form xml.", e);
            }
        }
        if (body != null) {
            try {
                return SOAPUtils.warpSOAPEnvelope(body, _nsURI);
            } catch (AxisFault axisFault) {
                throw new TranformFlowException("Envelope soap body failed.", axisFault);
            }
        }
        // Reached only when parsing yields no element.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "[" +
                "SOAPEnveloper_nsURI='" + _nsURI + '\'' +
                ']';
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SOAPEnveloper that = (SOAPEnveloper) o;

        return Objects.equal(_nsURI, that._nsURI) &&
                Objects.equal(_name, that._name) &&
                Objects.equal(_id, that._id);
    }
}
