/*
 * Registers an XMLToHL7 transformer for the XMLToHL7_transformer element. No attributes are read,
 * so the transformer is built with its no-argument constructor.
 */
package com.zalroren.esb.parser.hl7;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.hl7.XMLToHL7;

import javax.xml.stream.XMLStreamReader;

public class XMLToHL7Parser implements Parser{
	
	@Override
	public String getLabelName() {
		return "XMLToHL7_transformer";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {

		XMLToHL7 transformer				  =new XMLToHL7();
		flowGroupContainer.putMessageProcessor(xmlReader, transformer);
		
		// Returns the current event type, leaving the reader unmoved.
		return xmlReader.getEventType();
	}

}
