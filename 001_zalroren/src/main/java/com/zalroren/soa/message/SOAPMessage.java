/*
 * Sends a SOAP call through ConnectorSoap using one of three client approaches, chosen by the
 * approach string "Axis2Stub", "AxiOM" or "Axis", compared without regard to case. The call
 * arguments come from the attached SOAPModel. The endpoint, stub class, method and namespace come
 * from this message's own fields. send makes the call and discards any result, while sendReceive
 * stores the connector's return value as the response of a new SOAPMessage. A SOAPModel must be
 * set before either method runs, since both read it, and getAccessPoint reads it too.
 */
package com.zalroren.soa.message;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.esb.soap.connector.ConnectorSoap;
import com.zalroren.soa.message.command.SOAPModel;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

public class SOAPMessage extends SOAMessage {
	/**
	 * Compared case-insensitively with the three approach names in send and sendReceive; any other
	 * value, including null, makes both methods skip the call entirely.
	 */
	private String approach;
	private String accessPoint;
	/**
	 * Read only by the Axis2Stub approach.
	 */
	private String stubClass;
	private String method;
	/**
	 * Paired with method into a QName, for the Axis approach only.
	 */
	private String nameSpace;
	private SOAPModel soapModel;
	/**
	 * Set on the message that sendReceive builds; it stays unset on the message that is sent.
	 */
	private Object response;

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public SOAPModel getSoapModel() {
		return soapModel;
	}

	public void setSoapModel(SOAPModel soapModel) {
		this.soapModel = soapModel;
	}

	public String getApproach() {
		return approach;
	}

	public void setApproach(String approach) {
		this.approach = approach;
	}
	public String getAccessPoint() {
		// An access point on the model wins whenever it is non-null and non-empty: model "A" with
		// field "B" yields "A", and an empty model value yields "B". This throws
		// NullPointerException if no model has been set.
		String soapModelAccessPoint = getSoapModel().getAccessPoint();
	    if(!StringFunctions.isNullOrEmpty(soapModelAccessPoint)){
	    	return soapModelAccessPoint;
	    }
		return accessPoint;
	}

	public void setAccessPoint(String accessPoint) {
		this.accessPoint = accessPoint;
	}

	public String getStubClass() {
		return stubClass;
	}

	public void setStubClass(String stubClass) {
		this.stubClass = stubClass;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	
	@Override
	public void send() throws SOAException {
		String methodName = "SOAPMessage::send() - ";
		try {
            // The three checks are separate ifs, but because the names differ, at most one of them
            // runs.
            if("Axis2Stub".equalsIgnoreCase(approach)){
            	ConnectorSoap.axis2StubSend(this.getAccessPoint(), this.getStubClass(), this.getMethod(), this.getSoapModel().getParamTypes(), this.getSoapModel().getParamObjs());
            }
            if("AxiOM".equalsIgnoreCase(approach)){
            	ConnectorSoap.axiOMSend(this.getAccessPoint(), this.getSoapModel().getPayload());
            }
            if("Axis".equalsIgnoreCase(approach)){
                QName qname = new QName(this.getNameSpace(), this.getMethod());
            	ConnectorSoap.axisSend(this.getAccessPoint(), qname, this.getSoapModel().getRegistryTypes(), this.getSoapModel().getParamObjs());
            }
		}catch(ServiceException ex){
			// ServiceException and RemoteException get fixed messages; anything else, including a
			// NullPointerException from a missing model, is reported with its localized message.
			throw new SOAException(
					"SOAPMessage::sendReceive() - initialize axis client fialed."
					);
		}
		catch (RemoteException e) {
			throw new SOAException(
					"SOAPMessage::sendReceive() - initialize client or invoke webservice failed."
					);
		}
		catch (Exception e) {
			throw new SOAException(
					new StringBuffer()
					.append("SOAPMessage::sendReceive() - ")
					.append(e.getLocalizedMessage())
					.append(". This should not suppose to be happened!").toString()
					);
		}
	}

	@Override
	public SOAMessage sendReceive() throws SOAException{
		String methodName = "SOAPMessage::sendReceive() - ";
		// Created before the call so that every approach writes into the same holder; if approach
		// matches none of them, the returned message carries a null response.
		SOAMessage res = new SOAPMessage();    
		try {
            if("Axis2Stub".equalsIgnoreCase(approach)){
            	((SOAPMessage) res).setResponse(ConnectorSoap.axis2StubSendRecieve(this.getAccessPoint(), this.getStubClass(), this.getMethod(), this.getSoapModel().getParamTypes(), this.getSoapModel().getParamObjs()));
            }
            if("AxiOM".equalsIgnoreCase(approach)){
            	((SOAPMessage) res).setResponse(ConnectorSoap.axiOMSendRecieve(this.getAccessPoint(), this.getSoapModel().getPayload()));
            }
            if ("Axis".equalsIgnoreCase(approach)) {
                // Axis addresses the operation by its qualified name, namespace plus method.
                QName qname = new QName(this.getNameSpace(), this.getMethod());
            	((SOAPMessage) res).setResponse(ConnectorSoap.axisSendRecieve(this.getAccessPoint(), qname, this.getSoapModel().getRegistryTypes(), this.getSoapModel().getParamObjs()));
            }
            return res;
		}catch(ServiceException ex){
			// Each failure is logged through ResSystem first, then rethrown as SOAException with
			// the method prefix and the cause's message.
			ResSystem.getLog().reportException(ex, "initialize AXIS client failed.");
			throw new SOAException(
	                new StringBuffer()
	                   .append(methodName)
	                   .append("initialize AXIS client failed.")
	                   .append(ex.getMessage()).toString()
                    );
		} catch (RemoteException ex) {
			ResSystem.getLog().reportException(ex, "initialize client or invoke webservice failed.");
			throw new SOAException(
                new StringBuffer()
                   .append(methodName)
                   .append("initialize client or invoke webservice failed.")
                   .append(ex.getMessage()).toString()
                );
		} catch (Exception ex) {
			ResSystem.getLog().reportException(ex, "unexpected exception happened.");
			throw new SOAException(
					new StringBuffer()
					   .append(methodName)
					   .append(ex.getMessage())
					   .append(". This should not suppose to be happened!").toString());
		}
	}

}
