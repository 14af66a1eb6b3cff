/*
 * Builds an EndpointLookupComponent from an EndpointLookup element: organizationName and
 * serviceName go to the constructor, the rrURL attribute is set afterwards, the component is
 * registered with the container, and nested labels are parsed with the component as their parent.
 */
package com.zalroren.esb.parser.simple;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.simple.EndpointLookupComponent;

import javax.xml.stream.XMLStreamReader;

public class EndpoingLookupParser implements Parser {

	public static final String ATTRIBUTE_ORGANIZATION_NAME_STRING = "organizationName";
	public static final String ATTRIBUTE_SERVICE_NAME_STRING = "serviceName";
	public static final String ATTRIBUTE_RRCONNECTOR_REF_STRING = "rrURL";

	@Override
	public String getLabelName() {
		return "EndpointLookup";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {
		// All three attributes use getAttribute rather than getOptionalAttribute, unlike the
		// optional settings in the router parsers.
		String organizationName = ParseUtil.getAttribute(reader,
				ATTRIBUTE_ORGANIZATION_NAME_STRING);
		String serviceName = ParseUtil.getAttribute(reader, ATTRIBUTE_SERVICE_NAME_STRING);
		// The constant's name speaks of a connector reference, but the value read is the rrURL
		// attribute and it goes to setRRURL.
		String rrConnector_ref = ParseUtil.getAttribute(reader,
				ATTRIBUTE_RRCONNECTOR_REF_STRING);
		EndpointLookupComponent component = new EndpointLookupComponent(
				organizationName, serviceName);
		component.setRRURL(rrConnector_ref);
		flowGroupContainer.putMessageProcessor(reader, component);
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, component, getLabelName());
	}

}
