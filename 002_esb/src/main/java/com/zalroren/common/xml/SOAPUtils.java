package com.zalroren.common.xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;

/**
 * SOAP envelope helpers over Axiom.
 */
public class SOAPUtils {

	/**
	 * Wraps the element in a new envelope: SOAP 1.2 for its namespace, SOAP 1.1 otherwise.
	 */
	public static SOAPEnvelope warpSOAPEnvelope(OMElement body, String soapNamespace) throws AxisFault {
		// Any namespace other than the SOAP 1.2 one, null included, yields SOAP 1.1.
		SOAPFactory factory = SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(soapNamespace)
				? OMAbstractFactory.getSOAP12Factory() : OMAbstractFactory.getSOAP11Factory();
		try {
			SOAPEnvelope envelope = factory.getDefaultEnvelope();
			envelope.getBody().addChild(body);
			return envelope;
		} catch (OMException e) {
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * @return the first element of the envelope's body, or null for an empty body.
	 */
	public static OMElement extractSOAPEnvelope(Object message) throws IOException, XMLStreamException {
		// The text must be a whole envelope; parse errors surface as XMLStreamException.
		return parseEnvelope(String.valueOf(message)).getBody().getFirstElement();
	}

	/**
	 * @return the payload as an envelope: itself, or its text parsed; null when it is none.
	 */
	public static SOAPEnvelope translateSOAPEnvelope(Object payload) {
		if (payload instanceof SOAPEnvelope) {
			return (SOAPEnvelope) payload;
		}
		try {
			// Any failure to parse, including text that is not an envelope, returns null instead
			// of throwing.
			return parseEnvelope(String.valueOf(payload));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the address of the service's WSDL.
	 */
	public static String getWSDLUrl(String serviceUrl) throws MalformedURLException {
		// Built only to reject a malformed address with MalformedURLException; the object itself
		// is dropped.
		new URL(serviceUrl);
		return serviceUrl + "?wsdl";
	}

	private static SOAPEnvelope parseEnvelope(String text) throws XMLStreamException {
		try {
			SOAPEnvelope envelope = OMXMLBuilderFactory.createSOAPModelBuilder(new StringReader(text)).getSOAPEnvelope();
			// Building the whole tree now makes malformed input fail here, inside the catch, not
			// later when the envelope is read.
			envelope.build();
			return envelope;
		} catch (OMException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}
}
