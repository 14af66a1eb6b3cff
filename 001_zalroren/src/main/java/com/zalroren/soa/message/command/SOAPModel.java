/*
 * Holds the inputs of a SOAP call so that SOACommand can hand them whole to a SOAPMessage instead
 * of marshalling them. Each approach reads its own subset of fields. Axis2Stub uses paramTypes and
 * paramObjs, AxiOM uses payload, and Axis uses registryTypes and paramObjs.
 */
package com.zalroren.soa.message.command;

import com.zalroren.esb.soap.connector.AXISRegistryType;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

import java.io.Writer;

import org.apache.axiom.om.OMElement;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class SOAPModel implements CastorModelInterface{
	private Class[] paramTypes;
	private Object[] paramObjs;
	private AXISRegistryType[] registryTypes;
	private OMElement payload;
	/**
	 * When non-null and non-empty, this replaces the SOAPMessage's own access point.
	 */
	private String accessPoint;
	
	public String getAccessPoint() {
		return accessPoint;
	}
	
	public void setAccessPoint(String apiEndPoint) {
	   this.accessPoint = apiEndPoint;
	}
	public AXISRegistryType[] getRegistryTypes() {
		return registryTypes;
	}

	public void setRegistryTypes(AXISRegistryType[] registryTypes) {
		this.registryTypes = registryTypes;
	}

	public OMElement getPayload() {
		return payload;
	}

	public void setPayload(OMElement payload) {
		this.payload = payload;
	}
	public Class[] getParamTypes() {
		return paramTypes;
	}

	public void setParamTypes(Class[] paramTypes) {
		this.paramTypes = paramTypes;
	}

	public Object[] getParamObjs() {
		return paramObjs;
	}

	public void setParamObjs(Object[] paramObjs) {
		this.paramObjs = paramObjs;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	/**
	 * SOACommand never calls this on a SOAPModel, because it checks for that type first and skips
	 * marshalling.
	 */
	@Override
	public void marshal(Writer writer) throws MarshalException, ValidationException {
		
	}

	@Override
	public void validate() throws ValidationException {
		
	}
	
}
