/*
 * Turns a pipe-encoded HL7 v2 payload into its XML form with the HAPI parsers. PipeParser parses
 * the text into a Message, DefaultXMLParser encodes it, and the XML is written back as the payload
 * of the same context. Parse failures become TranformFlowException.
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

public class HL7ToXML extends MessageProcessor {

    @Override
    public MessageContext process(MessageContext messageContext)
            throws ResFlowException, ResFlowHandler {
        // A null payload throws NullPointerException here, outside the try, so it is not wrapped.
        String messageText = messageContext.getPayload().toString();

        // replace line feeds with carriage returns, the HL7 segment separator
        messageText = messageText.replaceAll("\n", "\r");
        // After the replacement above, CRLF line ends become two carriage returns.
        try {
            Message message = new PipeParser().parse(messageText);
            DefaultXMLParser parser = new DefaultXMLParser();
            String encodedMessage = parser.encode(message);
            messageContext.setPayload(encodedMessage);
            return messageContext;
        } catch (EncodingNotSupportedException e) {
            throw new TranformFlowException("Translate HL7 message failed.", e);
        } catch (HL7Exception e) {
            throw new TranformFlowException("Translate HL7 message failed.", e);
        }
    }

    @Override
    public String toString() {
        return "[HL7ToXML]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        HL7ToXML that = (HL7ToXML) o;
        // Equality uses name and id only.
        return Objects.equal(_name, that._name) && Objects.equal(_id, that._id);
    }
}
