/*
 * Turns an HL7 v2 message in XML form into pipe-encoded text, the reverse of HL7ToXML.
 * DefaultXMLParser parses the payload text into a HAPI Message, PipeParser encodes it, and the
 * result replaces the payload on the same context. Parse or encode failures become
 * TranformFlowException.
 */
package com.zalroren.esb.processor.hl7;

import com.google.common.base.Objects;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.EncodingNotSupportedException;
import ca.uhn.hl7v2.parser.PipeParser;

public class XMLToHL7 extends MessageProcessor {

    @Override
    public MessageContext process(MessageContext messageContext)
            throws ResFlowException, ResFlowHandler {
        // A null payload throws NullPointerException here, outside the try, so it is not wrapped.
        String xmlMsg = messageContext.getPayload().toString();
        DefaultXMLParser parser = new DefaultXMLParser();
        try {
            Message message = parser.parse(xmlMsg);
            String ht7 = new PipeParser().encode(message);
            messageContext.setPayload(ht7);
            return messageContext;
        } catch (EncodingNotSupportedException e) {
            throw new TranformFlowException("Translate XML to HL7 message failed.", e);
        } catch (HL7Exception e) {
            throw new TranformFlowException("Translate XML to HL7 message failed.", e);
        }
    }

    @Override
    public String toString() {
        return "[XMLToHL7]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        XMLToHL7 that = (XMLToHL7) o;
        // Equality uses name and id only.
        return Objects.equal(_name, that._name) && Objects.equal(_id, that._id);
    }
}
