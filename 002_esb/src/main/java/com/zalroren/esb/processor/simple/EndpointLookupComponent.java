/*
 * Looks up a service's endpoint in a registry through EndpointLookup and stores the WSDL URL
 * derived from it on the message as the property EndpointLookup_wsdlUrl. The organization and
 * service names are Darnassian expressions built from the constructor strings. completeExpressions
 * must run once the element's namespaces are known, before onCall evaluates those expressions
 * against each message. The registry endpoint comes from system configuration, with the URL set
 * through setRRURL used as the fallback.
 */
package com.zalroren.esb.processor.simple;

import com.google.common.base.Strings;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.xml.SOAPUtils;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.RRConfigurationFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.rc.EndpointLookup;

import java.net.MalformedURLException;

public class EndpointLookupComponent extends SimpleProcessor implements WithNamespaces {

    private final static String RR_ANONYMOUS_USER = "anonymous";
    private final static String RR_ANONYMOUS_PASSWORD = "<RR_ANONYMOUS_PASSWORD>";
    /**
     * Fallback registry endpoint, used only when the configured one is null or empty.
     */
    private String _RRConnectorRef;
    private Darnassian _organizationName;
    private Darnassian _serviceName;

    public EndpointLookupComponent(String organizationName, String serviceName) {
        this._organizationName = new Darnassian(organizationName);
        this._serviceName = new Darnassian(serviceName);
    }

    public void setRRURL(String URL) {
        this._RRConnectorRef = URL;
    }

    /**
     * Reads both names' expressions with the element's namespaces.
     */
    public void completeExpressions() {
        _organizationName.read(_namespaces);
        _serviceName.read(_namespaces);
    }

    @Override
    public void onCall(MessageContext messageContext) throws ResFlowException {
        try {

            String url = ResSystem.getConfig().getProperty("RegistryCenter Synchronization", "ServiceEndPoint");
            if (Strings.isNullOrEmpty(url)) {
                url = _RRConnectorRef;
            }

            // The endpoint is set on EndpointLookup itself on every call, so the lookup below uses
            // the value chosen in this call.
            EndpointLookup.setRRServiceEndPoint(url);

            String realOrganizationCode = _organizationName.perform(messageContext);
            String realServiceCode = _serviceName.perform(messageContext);
            // Lookups always use the fixed anonymous account constants.
            String serviceUrl = EndpointLookup.getServiceEndpoint(RR_ANONYMOUS_USER, RR_ANONYMOUS_PASSWORD, realOrganizationCode, realServiceCode);

            String wsdlUrl = SOAPUtils.getWSDLUrl(serviceUrl);

            messageContext.setProperty("EndpointLookup_wsdlUrl", wsdlUrl);
        } catch (SOAException e) {

            // Registry failures and malformed service URLs both surface as
            // RRConfigurationFlowException, keeping the cause.
            throw new RRConfigurationFlowException("Can't find service in RR.", e);
        } catch (MalformedURLException e) {
            throw new RRConfigurationFlowException("Service URL illegal.", e);
        }

    }

    @Override
    public String toString() {
        return "[EndpointLookupComponent (" + this._RRConnectorRef + " " + this._organizationName + " " + this._serviceName + ")]";
    }
}
