/*
 * Constants and helpers shared by the element parsers. Attribute reads first look for a configured
 * value keyed by the element's id attribute and fall back to the XML attribute, so configuration
 * overrides the flow file. The other helpers read element text, resolve flow resource paths, parse
 * booleans, and give parsers a static route back into SmartParser's nested-label loop.
 */
package com.zalroren.esb.parser.utils;

import com.google.common.base.Strings;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.EnvProperty;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.SmartParser;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ParseUtil {
  public static final String END_OF_FLOW_ID = "null"; // don't change it, match
                                                      // the string in flow xml
                                                      // definition.
  public static final String ROUTER_NEXT_DEFAULT_ID = "FFFFFFFF"; // for router
                                                                  // next Id
                                                                  // default
                                                                  // value.
  public static final String ATTRIBUTE_ID = "id";
  public static final String ATTRIBUTE_TARGET = "target";
  public static final String ATTRIBUTE_NAME = "name";
  
  /**
   * Name of the outermost element; parseFlowDefinition stops when its closing tag is reached.
   */
  public static final String FLOW_CONSTRUCT_KEYWORD_RES = "ResESB";
  
  public static final String LABEL_NAMESPACES = "namespaces";
  public static final String LABEL_NAMESPACE = "namespace";
  

  /**
   * A null value, or one ESBUtils.isEmpty reports as empty, is logged and thrown with the
   * attribute and current label named.
   */
  public static String getAttribute(XMLStreamReader reader, String attributeName)
      throws ParseDefinitionFlowException {
    String attribute = getOptionalAttribute(reader, attributeName);
    if (ESBUtils.isEmpty(attribute)) {
      ESBUtils.logError("Can't find attribute " + attributeName + " in label " + reader.getLocalName());
      throw new ParseDefinitionFlowException("Can't find attribute: " + attributeName + " in label " + reader.getLocalName());
    }
    return attribute;
  }

  
  /**
   * Same as the two-argument form, but an element without an id uses processorID as the
   * configuration key.
   */
  public static String getAttribute(String processorID, XMLStreamReader reader, String attributeName)
      throws ParseDefinitionFlowException {
    String attribute = getOptionalAttribute(processorID, reader, attributeName);
    if (ESBUtils.isEmpty(attribute)) {
      ESBUtils.logError("Can't find attribute " + attributeName + " in label " + reader.getLocalName());
      throw new ParseDefinitionFlowException("Can't find attribute: " + attributeName + " in label " + reader.getLocalName());
    }
    return attribute;
  }

  /*
   * This method will return the component's attribute
   */
  public static String getOptionalAttribute(XMLStreamReader reader, String attributeName) {
    String attribute = null;
    // An element with no id, or an empty one, skips configuration and reads the XML attribute
    // directly.
    String processorID = reader.getAttributeValue("", "id");
    if (!Strings.isNullOrEmpty(processorID)) {
      attribute = ResSystem.getConfig().getProperty(processorID, attributeName);
    }
    // Only null falls back, so a configured empty string wins over the XML attribute.
    if (attribute == null) {
      attribute = reader.getAttributeValue("", attributeName);
    }
    return attribute;
  }
  
  public static String getOptionalAttribute(String processID, XMLStreamReader reader, String attributeName) {
    String attribute = null;
    String processorID = reader.getAttributeValue("", "id");
    if (!Strings.isNullOrEmpty(processorID)) {
      attribute = ResSystem.getConfig().getProperty(processorID, attributeName);
    } else {
      // For example, an element lacking id with processID "p1" looks up property "p1" for the
      // attribute name before reading the XML.
      attribute = ResSystem.getConfig().getProperty(processID, attributeName);
    }
    if (attribute == null) {
      attribute = reader.getAttributeValue("", attributeName);
    }
    return attribute;
  }

  public static String simpleGetAttribute(XMLStreamReader reader, String attributeName) {
    // Reads the XML attribute with no configuration override.
    return reader.getAttributeValue("", attributeName);
  }

  public static String getElementText(XMLStreamReader reader, String element) throws ParseDefinitionFlowException {
    String text;
    try {
      // StAX requires the reader to be on a START_ELEMENT and leaves it on the matching
      // END_ELEMENT.
      text = reader.getElementText();
    } catch (XMLStreamException e) {
      ESBUtils.logError("Getting element " + element + " text failed.");
      throw new ParseDefinitionFlowException("Getting element " + element + " text failed.", e.fillInStackTrace());
    }
    return text;
  }

  public static String getResourcePath(String path) {
    EngineWorkEnvironment environment = Environment.environment();
    String workPath;
    // In the RIS environment the path is used as given. Otherwise it is plainly concatenated to
    // the flows path, so any separator must already be part of one of them.
    if (environment.equals(EngineWorkEnvironment.RIS)) {
      return path;
    } else {
      workPath = Environment.properties().getProperty(EnvProperty.FLOWS_PATH);
      return workPath + path;
    }
  }

  public static boolean parseBoolean(String booleanString) {
    // "yes" is true regardless of case; anything else is true only if it equals "true" ignoring
    // case. The argument must not be null.
    if (booleanString.equalsIgnoreCase("yes")) {
      return true;
    }
    return Boolean.parseBoolean(booleanString);
  }
  
  public static int parseNestLabel(XMLStreamReader reader, ParsingFlowGroupContainer container, Object parent, String endElement) throws ParseDefinitionFlowException {
    // Lets parsers recurse through the shared SmartParser instance without holding a reference to
    // it.
    return SmartParser.getSmartParser().parseNestLabel(reader, container, parent, endElement);
  }

}
