/*
 * Axis2 receiver for request-response SOAP operations. It does the same listener lookup and
 * optional authentication as the one-way receiver. It then registers an AsyncReplyHandler under
 * the message's correlation ID, dispatches to the listener and blocks until the engine calls
 * setMessageContextResult. After that it builds the response envelope from the processed context
 * and sends it through AxisEngine.
 */
package com.zalroren.esb.protocol.soap.receiver;

import com.google.common.base.Objects;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.protocol.common.AsyncReplyHandler;
import com.zalroren.esb.protocol.common.FlowAuthenticationFactory;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.listener.ListenerPub;
import com.zalroren.esb.protocol.soap.SmartSOAPListener;
import com.zalroren.soa.message.SOAException;

import java.util.concurrent.ExecutionException;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.receivers.AbstractMessageReceiver;
import org.apache.axis2.util.MessageContextBuilder;

public class ESBWsInOutReceiver extends AbstractMessageReceiver implements
        SOAPInOutReceiver {

    /**
     * The reply map in this instance is shared by invokeBusinessLogic and setMessageContextResult,
     * which is how a result finds its waiting request.
     */
    private ESBSOAPSentry _sentry = new ESBSOAPSentry();

    /**
     * @param inMessage the incoming Axis2 message
     * @throws AxisFault when authentication fails or processing fails
     */
    protected void invokeBusinessLogic(MessageContext inMessage) throws AxisFault {
        try {
            com.zalroren.esb.message.MessageContext soapMessageContext =
                    _sentry.generateEngineMessage(inMessage, true);
            String listenerKey = (String) soapMessageContext.getProperty("serviceName");
            SmartSOAPListener listener = (SmartSOAPListener)ListenerPub.registry().
                    getListener(ProtocolType.protocol(ProtocolType.SOAP), listenerKey);
            if (listener == null) {
                ESBUtils.logError("Axis receiver on res engine has received wrong messages.");
                // Returns without sending any response for an unregistered service.
                return;
            }

            // Authenticate message
            boolean bool = ResSystem.getConfig().getBooleanProperty("Access Control Options",
                    "AccessControlInUse", false);
            if (bool) {
                String requestIP = (String)inMessage.getProperty("REMOTE_ADDR");
                String authenRet;
                try {
                    authenRet = FlowAuthenticationFactory.authenticate(inMessage.getEnvelope(), listener.getFlowName(), requestIP);
                } catch(SOAException e){
                    throw new AxisFault(e.getMessage());
                }
                if(!Objects.equal(authenRet, "0")){
                    throw new AxisFault(listener.getFlowName() + " from Requester: "+ requestIP + " authenticated failed. Access Illegally!");
                }
            }
            // create reply message handler
            AsyncReplyHandler replyHandler = new AsyncReplyHandler();
            // The out context is created and registered with the operation context before
            // dispatch, so it exists for sending once the reply arrives.
            MessageContext outMsgContext = MessageContextBuilder.createOutMessageContext(inMessage);
            outMsgContext.getOperationContext().addMessageContext(outMsgContext);
            // The handler is registered before invokeListenerLogic, so a result delivered
            // immediately still finds its handler.
            _sentry.putReplyHandler(soapMessageContext, replyHandler);
            listener.invokeListenerLogic(this, soapMessageContext);
            // Blocks with no timeout of its own until procMessage hands the processed context to
            // this handler.
            com.zalroren.esb.message.MessageContext processedMessageContext = (com.zalroren.esb.message.MessageContext) replyHandler.get();
            SOAPEnvelope envelope = _sentry.buildResponseEnvelope(processedMessageContext, inMessage);
            // A null envelope leaves the out context with the envelope it was created with.
            if(envelope != null) outMsgContext.setEnvelope(envelope);
            replicateState(inMessage);
            AxisEngine.send(outMsgContext);
        } catch(AxisFault axisFault){
            ESBUtils.recordException(axisFault);
            throw axisFault;
        } catch (InterruptedException e) {
            // On interruption or execution failure the error is logged and the caller gets a fault.
            ESBUtils.recordException(e);
            // Restores the interrupt flag before the fault is thrown, so that code up the stack
            // can still see the interruption.
            Thread.currentThread().interrupt();
            throw AxisFault.makeFault(e);
        } catch (ExecutionException e) {
            ESBUtils.recordException(e);
            throw AxisFault.makeFault(e);
        }
    }

    @Override
    public void setMessageContextResult(com.zalroren.esb.message.MessageContext messageContext) {
        // Called with the engine's processed context; it wakes the request waiting under the same
        // correlation ID.
        _sentry.procMessage(messageContext);
    }

}
