/*
 * Registers an HL7ToXML transformer for the HL7ToXML_transformer element. No attributes are read,
 * so the transformer is built with its no-argument constructor.
 */
package com.zalroren.esb.parser.hl7;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.hl7.HL7ToXML;

import javax.xml.stream.XMLStreamReader;

public class HL7ToXMLParser implements Parser{
	
	@Override
	public String getLabelName() {
		return "HL7ToXML_transformer";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {

		HL7ToXML transformer					=new HL7ToXML();
		flowGroupContainer.putMessageProcessor(xmlReader, transformer);
		
		// Returns the current event type, leaving the reader unmoved.
		return xmlReader.getEventType();
	}

}
