/*
 * Axis2 receiver for one-way SOAP operations. It converts the incoming message with isSynchronize
 * set to false and finds the SOAP listener registered under the service name. When access control
 * is enabled it authenticates the request, then dispatches to the listener without waiting for or
 * sending any reply.
 */
package com.zalroren.esb.protocol.soap.receiver;

import com.google.common.base.Objects;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.protocol.common.FlowAuthenticationFactory;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.listener.ListenerPub;
import com.zalroren.esb.protocol.soap.SmartSOAPListener;
import com.zalroren.soa.message.SOAException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractMessageReceiver;

public class ESBWsInOnlyReceiver extends AbstractMessageReceiver implements
        SOAPReceiver {

    private ESBSOAPSentry _sentry = new ESBSOAPSentry();

    /**
     * @param inMessage the incoming Axis2 message
     * @throws AxisFault when authentication fails or processing fails
     */
    protected void invokeBusinessLogic(MessageContext inMessage) throws AxisFault {
        try {
            com.zalroren.esb.message.MessageContext soapMessageContext =
                    _sentry.generateEngineMessage(inMessage, false);
            String listenerKey = (String) soapMessageContext.getProperty("serviceName");
            SmartSOAPListener listener = (SmartSOAPListener)ListenerPub.registry().
                    getListener(ProtocolType.protocol(ProtocolType.SOAP), listenerKey);
            // An unknown service is logged and dropped without raising a fault to the caller.
            if(listener == null){
                ESBUtils.logError("Axis receiver on res engine has received wrong messages.");
                return;
            }

            // Authenticate message
            boolean bool = ResSystem.getConfig().getBooleanProperty("Access Control Options",
                    "AccessControlInUse", false);
            // The setting defaults to false, so authentication runs only when it is explicitly
            // enabled.
            if (bool) {
                // The caller's address is taken from the REMOTE_ADDR property of the Axis2
                // context.
                String requestIP = (String)inMessage.getProperty("REMOTE_ADDR");
                String authenRet;
                try {
                    authenRet = FlowAuthenticationFactory.authenticate(inMessage.getEnvelope(), listener.getFlowName(), requestIP);
                } catch(SOAException e){
                    throw new AxisFault(e.getMessage());
                }
                // Only the exact result "0" passes; null or any other code rejects the request,
                // since Objects.equal accepts nulls.
                if(!Objects.equal(authenRet, "0")){
                    throw new AxisFault(listener.getFlowName() + " from Requester: "+ requestIP + " authenticated failed. Access Illegally!");
                }
            }
            listener.invokeListenerLogic(this, soapMessageContext);
        } catch(AxisFault axisFault){
            // The fault is logged and then rethrown so that Axis2 still reports it to the caller.
            ESBUtils.recordException(axisFault);
            throw axisFault;
        }
    }

}
