/*
 * Sends SOAP requests through the shared SoapClientService and returns the raw response text.
 * Callers pass either an endpoint and operation name directly, or a request URI whose message
 * description from SOAFactory supplies both: the operation comes from the configured QName, and
 * the endpoint is a configured host joined with the access point. Send failures are logged and
 * rethrown as SOAException.
 */
package com.zalroren.soa.proxy;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.esb.soap.SoapClientService;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAFactory;
import com.zalroren.soa.message.castormodels.base.SoaMessageDescription;

import java.util.Map;

public class SOAPMessageDispatch {
    /**
     * Created eagerly; the class has no instance fields, so one shared instance serves all
     * callers.
     */
    private static SOAPMessageDispatch dispatch = new SOAPMessageDispatch();

    public static SOAPMessageDispatch getInstance() {
        return dispatch;
    }

    public String dispatchSOAPMessage(String url, String operationName, Map inputParams) throws SOAException {
        String result = null;
        SoapClientService clientService = null;
        try {
            // send the request to server through call
            clientService = SoapClientService.getInstance();
            result = clientService.sendRequest(operationName, inputParams, url);
        } catch (Exception ex) {
            ResSystem.getLog().reportException(ex, ex.getMessage());
            // The cause is logged just above; the new exception carries only its message text.
            throw new SOAException("dispatchSOAPMessage fail:" + ex.getMessage());
        }
        return result;
    }

    public String dispatchSOAPMessage(String requestURI, Map inputParams) throws SOAException {
        String result = null;
        SoapClientService clientService = null;
        // These lookups run before the try, so a configuration SOAException from them reaches the
        // caller without being logged or wrapped.
        String wsdl = getAccessPoint(requestURI);
        String operationName = getOperationName(requestURI);
        try {
            // send the request to server through call
            clientService = SoapClientService.getInstance();
            result = clientService.sendRequest(operationName, inputParams, wsdl);
        } catch (Exception ex) {
            ResSystem.getLog().reportException(ex, ex.getMessage());
            throw new SOAException("dispatchSOAPMessage fail:" + ex.getMessage());
        }
        return result;
    }

    public Map<String, String> populateResponseOgnlMap(String response) throws Exception {
        return SoapClientService.getInstance().populateResponseOgnlMap(response);
    }

    private String getAccessPoint(String requestURI) throws SOAException {
        SoaMessageDescription soaMessageDescription = SOAFactory.getInstance().getSoaMessageDescription(requestURI);
        String connectorPoolName = soaMessageDescription.getTransport().getSoapDescription().getConnectorPoolName();
        // The pool name is the configuration section that holds the host, so it must be present
        // before the host can be read.
        if(StringFunctions.isNullOrEmpty(connectorPoolName)){
            throw SOAException.forConfigurationError("ConnectorPoolName is null for requestURI,"+requestURI);
        }
        String accessPoint = soaMessageDescription.getTransport().getSoapDescription().getAccessPoint();
        String host = ResSystem.getConfig().getProperty(connectorPoolName, "AccessPointURI");
        // Plain concatenation with no separator added, so a host of "hostA" and an access point of
        // "/svc" give "hostA/svc".
        return host + accessPoint;
    }

    private String getOperationName(String requestURI) throws SOAException {
        SoaMessageDescription soaMessageDescription = SOAFactory.getInstance().getSoaMessageDescription(requestURI);
        // The method part of the configured QName is used as the SOAP operation name.
        return soaMessageDescription.getTransport().getSoapDescription().getQName().getMethod();
    }

}
