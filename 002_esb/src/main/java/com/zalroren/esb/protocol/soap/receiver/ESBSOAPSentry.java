/*
 * Converts between Axis2 SOAP messages and the engine's MessageContext. generateEngineMessage
 * wraps the incoming envelope and copies Axis2 properties into protocol properties.
 * putReplyHandler and procMessage keep a correlation-ID map, so that a processed result reaches
 * the handler a receiver is waiting on. buildResponseEnvelope turns the processed context back
 * into an envelope of the request's SOAP version. It builds a fault envelope for the exception,
 * filtered and timeout states, and otherwise converts the payload according to its type.
 */
package com.zalroren.esb.protocol.soap.receiver;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.common.AsyncReplyHandler;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.util.enums.ExecuteState;
import com.zalroren.esb.util.enums.PayloadType;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.i18n.Messages;

public class ESBSOAPSentry {

    /**
     * An entry lives from putReplyHandler until procMessage delivers the result. A second
     * registration with the same correlation ID replaces the first.
     */
    private ConcurrentHashMap<String, AsyncReplyHandler> _processedMessagemap =
            new ConcurrentHashMap<String, AsyncReplyHandler>();

    public void putReplyHandler(MessageContext messageContext, AsyncReplyHandler handler){
        // ConcurrentHashMap rejects null keys, so the context must carry a correlation ID.
        _processedMessagemap.put(messageContext.getCorrelationID(), handler);
    }

    public void procMessage(MessageContext messageContext){
        String correID = messageContext.getCorrelationID();
        // putReplyHandler must already have run for this ID; otherwise the lookup yields null.
        AsyncReplyHandler replyHandler = _processedMessagemap.get(correID);
        replyHandler.handle(messageContext);
        // The entry is removed after delivery, so each handler is used for exactly one reply.
        _processedMessagemap.remove(correID);
    }

    protected MessageContext generateEngineMessage(org.apache.axis2.context.MessageContext inMessage, boolean isSynchronize) {
        AxisService service = inMessage.getAxisService();
        GloryMessageBuilder messageBuilder =
                GloryMessageBuilder.createMessage().protocolIs(ProtocolType.protocol(ProtocolType.SOAP)).
                        setPayload(this.removeWSSHeader(inMessage.getEnvelope()));
        // Receivers read serviceName back to look up the listener registered for this service.
        messageBuilder.addProtocolProperty("serviceName", service.getName());
        messageBuilder.addProtocolProperty("axisMessageContext", inMessage);
        // Every Axis2 context property is also exposed to the engine under its own key.
        Map<String, Object> properties = inMessage.getProperties();
        Iterator<Map.Entry<String, Object>> iterator = properties.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            messageBuilder.addProtocolProperty(key, value);
        }
        // True from the request-response receiver and false from the one-way receiver.
        messageBuilder.addProtocolProperty("isSynchronize", isSynchronize);
        return messageBuilder.build();
    }

    // currently passes the envelope through unchanged
    private SOAPEnvelope removeWSSHeader(
            SOAPEnvelope envelope) {
        return envelope;
    }

    protected SOAPEnvelope buildResponseEnvelope(MessageContext processedMessageContext, org.apache.axis2.context.MessageContext inMessage) {
        SOAPFactory fac = null;
        try {
            // The factory is chosen from the request envelope's namespace, so the response uses
            // the same SOAP version as the request.
            fac = this.getSOAPFactory(inMessage);
        } catch (AxisFault axisFault) {
            ESBUtils.recordException(axisFault);
        }
        SOAPEnvelope envelope = null;
        // deal engine exception message
        ExecuteState state = processedMessageContext.getFlowContext().getCurrentState();
        // A flow with no recorded state is treated as finished, so it takes the payload path
        // below.
        if(state == null) state = ExecuteState.FINISH;
        // Any state other than the three fault states leaves envelope null here.
        switch (state){
            case EXCEPTION :
                envelope = this.buildExceptionSOAPEnvelope(processedMessageContext, fac);
                break;
            case FILTED :
                envelope = this.buildFiltedSOAPEnvelope(processedMessageContext, fac);
                break;
            case TIMEOUT :
                envelope = this.buildTimeoutSOAPEnvelope(processedMessageContext, fac);
                break;
        }
        // exception, filtered or timeout status already has its response
        if(envelope != null) return envelope;
        // create envelope for normal status
        PayloadType resultType = processedMessageContext.getPayloadType();
        try {
            switch (resultType){
                case NULL :
                    envelope = this.buildEmptySOAPEnvelope(fac);
                    break;
                case OMELEMENT:
                    envelope = this.buildSOAPEnvelopeFromOM((OMElement)processedMessageContext.getPayload(), fac);
                    break;
                default :
                    envelope = this.buildSOAPEnvelopeFromUnknown(processedMessageContext.getPayload(), fac);
                    break;
            }
        } catch(Exception e) {
            // A conversion failure is logged and null is returned; the request-response receiver
            // then leaves its out-message envelope unchanged.
            ESBUtils.recordException(e);
        }
        return envelope;
    }

    /**
     * When the context has exceptions, returns a fault whose code text is "Engine exception" and
     * whose detail is their toString(). With no exceptions it logs an error and returns a plain
     * empty envelope.
     */
    private SOAPEnvelope buildExceptionSOAPEnvelope(MessageContext processedMessageContext, SOAPFactory fac) {
        SOAPEnvelope envelope;
        Object exceptionPayload = processedMessageContext.getExceptions();
        if(!ESBUtils.isEmpty(exceptionPayload)){
            envelope = fac.getDefaultFaultEnvelope();
            SOAPFault fault = envelope.getBody().getFault();
            fault.getCode().setText("Engine exception");
            fault.getDetail().setText(exceptionPayload.toString());
        } else {
            ESBUtils.logError("Exception message info lost.");
            envelope = fac.getDefaultEnvelope();
        }
        return envelope;
    }

    /**
     * Same pattern as the exception case, but with the code text "Message filted".
     */
    private SOAPEnvelope buildFiltedSOAPEnvelope(MessageContext processedMessageContext, SOAPFactory fac) {
        SOAPEnvelope envelope;
        Object exceptionPayload = processedMessageContext.getExceptions();
        if(!ESBUtils.isEmpty(exceptionPayload)){
            Object response = processedMessageContext.getExceptions();
            envelope = fac.getDefaultFaultEnvelope();
            SOAPFault fault = envelope.getBody().getFault();
            fault.getCode().setText("Message filted");
            fault.getDetail().setText(response.toString());
        } else {
            ESBUtils.logError("Filted message info lost.");
            envelope = fac.getDefaultEnvelope();
        }
        return envelope;
    }

    /**
     * Same pattern as the exception case, but with the code text "Flow timeout".
     */
    private SOAPEnvelope buildTimeoutSOAPEnvelope(MessageContext processedMessageContext, SOAPFactory fac) {
        SOAPEnvelope envelope;
        // flow timeout
        Object exceptionPayload = processedMessageContext.getExceptions();
        if(!ESBUtils.isEmpty(exceptionPayload)){
            Object response = processedMessageContext.getExceptions();
            envelope = fac.getDefaultFaultEnvelope();
            SOAPFault fault = envelope.getBody().getFault();
            fault.getCode().setText("Flow timeout");
            fault.getDetail().setText(response.toString());
        } else {
            ESBUtils.logError("Timeout message info lost.");
            envelope = fac.getDefaultEnvelope();
        }
        return envelope;
    }

    private SOAPEnvelope buildEmptySOAPEnvelope(SOAPFactory fac) throws AxisFault {
        SOAPEnvelope envelope;
        // create a new default soap envelope
        envelope = fac.getDefaultEnvelope();
        return envelope;
    }

    /**
     * Parses payload.toString() as XML. When translateOMElement returns null, the result is a
     * fault with fixed code and detail texts instead of an exception.
     */
    private SOAPEnvelope buildSOAPEnvelopeFromUnknown(Object payload, SOAPFactory fac) {
        SOAPEnvelope envelope;
        String messagePayload = payload.toString();
        OMElement element = XMLUtils.translateOMElement(messagePayload);
        if(element == null) {
            ESBUtils.logError("The message is not a well-formed SOAP message.");
            // response message payload is not a soap message
            envelope = fac.getDefaultFaultEnvelope();
            SOAPFault fault = envelope.getBody().getFault();
            fault.getCode().setText("Response message invalid.");
            fault.getDetail().setText("Response message payload is not a well-formed SOAP message.");
        } else {
            envelope = this.buildSOAPEnvelopeFromOM(element, fac);
        }
        return envelope;
    }

    /**
     * A SOAPEnvelope whose version already matches the factory's version is returned as it is. Any
     * other element is rebuilt into a fresh default envelope. For example, a SOAP 1.1 envelope
     * answering a SOAP 1.2 request has its header and body children copied into a 1.2 envelope.
     */
    private SOAPEnvelope buildSOAPEnvelopeFromOM(OMElement responseEnvelope, SOAPFactory fac) {
        if((responseEnvelope instanceof SOAPEnvelope)){
            if(((SOAPEnvelope) responseEnvelope).getVersion().equals(fac.getSOAPVersion())){
                return (SOAPEnvelope) responseEnvelope;
            }
        }
        SOAPEnvelope envelope = fac.getDefaultEnvelope();
        boolean returnEnvelope = false;
        // check head
        Iterator headIterator = responseEnvelope.getChildrenWithLocalName("Header");
        if(headIterator.hasNext()){
            returnEnvelope = true;
            OMElement headerElement = (OMElement)headIterator.next();
            Iterator headInfoIter = headerElement.getChildElements();
            while(headInfoIter.hasNext()){
                OMElement omElement = (OMElement)headInfoIter.next();
                // Clones are added so that the source tree stays intact.
                envelope.getHeader().addChild(omElement.cloneOMElement());
            }
        }
        // check body
        Iterator bodyIterator = responseEnvelope.getChildrenWithLocalName("Body");
        if(bodyIterator.hasNext()){
            returnEnvelope = true;
            OMElement bodyElement = (OMElement)bodyIterator.next();
            Iterator bodyInfoIter = bodyElement.getChildElements();
            while(bodyInfoIter.hasNext()){
                OMElement omElement = (OMElement)bodyInfoIter.next();
                envelope.getBody().addChild(omElement.cloneOMElement());
            }
        }
        // An element with neither a Header nor a Body child, for example a bare <order/>, becomes
        // the single child of the new body.
        if(!returnEnvelope) envelope.getBody().addChild(responseEnvelope);
        return envelope;
    }

    private SOAPFactory getSOAPFactory(org.apache.axis2.context.MessageContext msgContext) throws AxisFault {
        String nsURI = msgContext.getEnvelope().getNamespace().getNamespaceURI();

        if(SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(nsURI))
            return OMAbstractFactory.getSOAP12Factory();
        if(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(nsURI))
            return OMAbstractFactory.getSOAP11Factory();
        // Any namespace other than SOAP 1.1 or SOAP 1.2 makes the factory lookup fail.
        throw new AxisFault(Messages.getMessage("invalidSOAPversion"));
    }

}
