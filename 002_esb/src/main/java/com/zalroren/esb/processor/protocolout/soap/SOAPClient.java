/*
 * Each send goes through one SoapExecutor and one endpoint address. Both are built on first use
 * and then reused, so the WS-Security reference, HTTPS reference and timeout only count if they
 * are set before the first send. sendAndReceive takes the executor from executor() and the address
 * from endpoint(), and hands both, with the message context, to SoapExecutor.sendMessage.
 */
package com.zalroren.esb.processor.protocolout.soap;

import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.factory.WSDLFactory;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.InvokeSoapBussinessFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.protocolout.ProtocolOut;

/**
 * SOAP出站端点: posts the flow's SOAP envelope to the service of its WSDL, at the WSDL's address
 * or at wsdlDestination, and carries the response envelope on as the payload.
 */
public class SOAPClient extends ProtocolOut {

	private final String _wsdlLocation;

	private String _wssRef;

	private String _httpsRef;

	private String _endpoint;

	/**
	 * Stays 0 unless setTimeout is called, and is passed to the executor as it is.
	 */
	private long _timeout;

	private SoapExecutor _executor;

	public SOAPClient(String wsdlLocation) {
		_wsdlLocation = wsdlLocation;
	}

	public void setWSSRef(String wssRef) {
		_wssRef = wssRef;
	}

	public void setHttpsRef(String httpsRef) {
		_httpsRef = httpsRef;
	}

	public void setWsdlEndpoint(String endpoint) {
		_endpoint = endpoint;
	}

	/**
	 * @param timeout in milliseconds
	 */
	public void setTimeout(long timeout) {
		_timeout = timeout;
	}

	@Override
	public Object sendAndReceive(MessageContext messageContext) throws ResFlowException {
		return executor().sendMessage(endpoint(), messageContext);
	}

	/**
	 * Synchronized so that concurrent first sends build only one executor.
	 */
	private synchronized SoapExecutor executor() {
		if (_executor == null) {
			// The constructor without a WS-Security reference is used when none was set.
			SoapExecutor executor = _wssRef == null ? new SoapExecutor(_wsdlLocation) : new SoapExecutor(_wsdlLocation,
					_wssRef);
			if (_httpsRef != null) {
				executor.setHttpsConfig(_httpsRef);
			}
			executor.setTimeout(_timeout);
			_executor = executor;
		}
		return _executor;
	}

	/**
	 * @return wsdlDestination, or the address of the WSDL's first SOAP port.
	 */
	private synchronized String endpoint() throws ResFlowException {
		// The address is resolved once; a wsdlDestination given through setWsdlEndpoint skips
		// reading the WSDL entirely.
		if (_endpoint == null) {
			try {
				Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(_wsdlLocation);
				for (Object service : definition.getAllServices().values()) {
					for (Object port : ((Service) service).getPorts().values()) {
						// The _endpoint == null test stops this loop at the first SOAP 1.1 or 1.2
						// address in the maps' iteration order. Every later inner loop then ends
						// at once.
						for (Iterator it = ((Port) port).getExtensibilityElements().iterator(); it.hasNext() && _endpoint == null;) {
							Object address = it.next();
							if (address instanceof SOAPAddress) {
								_endpoint = ((SOAPAddress) address).getLocationURI();
							} else if (address instanceof SOAP12Address) {
								_endpoint = ((SOAP12Address) address).getLocationURI();
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure reading or parsing the WSDL, a bad location included, is rethrown
				// wrapped with its cause.
				throw new InvokeSoapBussinessFlowException("Can't read the address of " + _wsdlLocation, e);
			}
			// Reached when no port of any service has a SOAP address element.
			if (_endpoint == null) {
				throw new InvokeSoapBussinessFlowException(_wsdlLocation + " gives no SOAP address.");
			}
		}
		return _endpoint;
	}

	@Override
	public String toString() {
		// _endpoint prints as null until the first send resolves it, unless setWsdlEndpoint gave
		// it.
		return "[SOAPClient (" + _wsdlLocation + " " + _endpoint + ")]";
	}
}
