/*
 * Keeps one shared instance that, when the class loads, reads a registry mapping lowercased
 * element labels to parser class names, and then turns a flow definition file into a FlowGroup.
 * parseFlowDefinition streams the file with StAX and calls parseFlow, which creates a fresh Parser
 * for each start element it meets and lets that parser consume events from the same reader.
 * Parsers go deeper by calling parseNestLabel, and everything they build goes into the shared
 * ParsingFlowGroupContainer, which is read once the document has been parsed. A return value of -1
 * from any level means the parse failed and stops every enclosing loop.
 */
package com.zalroren.esb.parser;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.flow.FlowGroup;
import com.zalroren.esb.parser.utils.ElementBean;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/*
 * The parser engine
 */
public class SmartParser {
  /**
   * Attribute names read from each registry element: the label it handles and the parser class to
   * create.
   */
  private static final String STRING_LABEL = "label";
  private static final String STRING_PARSER = "parser";

  /**
   * Created eagerly, so the registry is read once, when the class is initialized.
   */
  private static SmartParser _parser = new SmartParser();

  /**
   * Keys are lowercased labels, and getParser lowercases its lookup, so label matching ignores
   * case.
   */
  private Map<String, ElementBean> _elementMap = new HashMap<String, ElementBean>();

  public static SmartParser getSmartParser() {
    return _parser;
  }

  private SmartParser() {
    buildParseMap();
  }

  /**
   * Returns null for a null path, for a -1 parse result, for an empty container and for any
   * exception. In every case the reader and the file are closed in finally.
   */
  public FlowGroup parseFlowDefinition(String flowDefinitionFile) {
    if (flowDefinitionFile == null) {
      return null;
    }

    ParsingFlowGroupContainer flowGroupContainer = new ParsingFlowGroupContainer();
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // do not resolve external entities in flow definition files
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLStreamReader reader = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(flowDefinitionFile);
      // The bytes are decoded as UTF-8 before the XML parser sees them, whatever the platform
      // default is.
      reader =
          factory.createXMLStreamReader(new InputStreamReader(fis,
              "utf-8"));
      // The top level has no parent object, and parsing stops at the closing tag of the flow
      // construct keyword.
      int result = parseFlow(reader, flowGroupContainer, null, ParseUtil.FLOW_CONSTRUCT_KEYWORD_RES);
      if (-1 == result) {
        ESBUtils.logError("Flow " + flowDefinitionFile + " can't be built. See the log to find reasons.");
        return null;
      }
      FlowGroup flowGroup = flowGroupContainer.fetchFlowGroup();
      if (null != flowGroup) {
        ESBUtils.logInfo("Flow Information\n" + flowGroup);
      } else {
        ESBUtils.logError("Flow " + flowDefinitionFile + " can't be built. See the log to find reasons.");
      }
      return flowGroup;
    } catch (Exception e) {
      ESBUtils.logError("Flow " + flowDefinitionFile + " can't be built. See the log to find reasons.");
      ESBUtils.recordException("Flow " + flowDefinitionFile + " can't be built", e);
    } finally {
      try {
        // XMLStreamReader.close does not close its underlying input, so the file stream is closed
        // separately afterwards.
        if (null != reader) {
          reader.close();
        }
        if (null != fis) {
          fis.close();
        }
      } catch (Exception e1) {
        ESBUtils.recordException(e1);
      }
    }
    return null;
  }

  /*
   * Parse Flow contents before the end of end Element.
   *
   * @flowContainer: generated flow will be saved in flowContainer
   *
   * @endElement: Till the element is reached, the parsing should be stopped.
   */
  public int parseFlow(XMLStreamReader reader, ParsingFlowGroupContainer container, Object parent, String endElement) throws ParseDefinitionFlowException {
    // Holds the last parser created, so that a failure can be tagged with its label.
    Parser parser = null;
    try {
      while (reader.hasNext()) {
        int event = reader.next();
        // Reaching endElement, compared without regard to case, returns END_ELEMENT. Closing tags
        // of nested elements fall through and are skipped.
        if (XMLStreamConstants.END_ELEMENT == event) {
          String label = reader.getLocalName();
          if (endElement.equalsIgnoreCase(label)) {
            return event;
          }
        }
        if (XMLStreamConstants.START_ELEMENT == event) {
          String label = reader.getLocalName();
          parser = getParser(label);
          // The parser advances the shared reader itself. When it returns, this loop resumes at
          // the next event after wherever the parser stopped.
          event = parser.parse(reader, container, parent);
          if (event == -1) {
            return event;
          }
        }
      }
    } catch (ParseDefinitionFlowException e) {
      // Only the innermost label is added to the message. If no parser was made yet, the exception
      // goes on as it is.
      if (parser != null) {
        String labelName = parser.getLabelName();
        throw new ParseDefinitionFlowException("Parsing failed at " + labelName + ":" + e);
      }
      throw e;
    } catch (XMLStreamException e) {
      ESBUtils.recordException(e);
      return -1;
    }
    // Reached only when the input runs out before endElement is seen.
    return reader.getEventType();
  }
  
  /*
   * It will parse XML document before 'endElement'
   * 
   * @endElement: the end Element
   */
  public int parseNestLabel(XMLStreamReader reader, ParsingFlowGroupContainer container,
      Object parent, String endElement) throws ParseDefinitionFlowException {
    int event = 0;
    Parser parser = null;
    try {
      while (reader.hasNext()) {
        // Text, comments and other non-element events are skipped.
        event = reader.next();
        if ((XMLStreamConstants.START_ELEMENT != event)
            && (XMLStreamConstants.END_ELEMENT != event)) {
          continue;
        }

        // The label is read before the child parser runs. For example, with endElement
        // "namespaces", a child "namespace" returns START_ELEMENT, then its own END_ELEMENT
        // "namespace" does not match, and only END_ELEMENT "namespaces" returns.
        String label = reader.getLocalName();
        if (XMLStreamConstants.START_ELEMENT == event) {
          parser = getParser(label);
          // The nested parser's returned event is checked against endElement, so a child that ends
          // on its own closing tag does not end this loop; -1 stops the whole parse.
          event = parser.parse(reader, container, parent);
          if (event == -1) {
            return event;
          }
        }
        if ((XMLStreamConstants.END_ELEMENT == event) && (endElement.equalsIgnoreCase(label))) {
          return event;
        }
      }
    } catch (ParseDefinitionFlowException e) {
      if (parser != null) {
        // Each enclosing parseNestLabel level puts its own label in front, so the message reads
        // outermost first, such as "Parsing failed at namespace:Can't find attribute: url ...".
        String labelName = parser.getLabelName();
        throw new ParseDefinitionFlowException("Parsing failed at " + labelName + ":" +
            e.getMessage());
      }
      throw e;
    } catch (XMLStreamException e) {
      // The error is only recorded. The loop ends and the last event read is returned.
      ESBUtils.recordException(e);
    }
    return event;
  }

  public Parser getParser(String label)
      throws ParseDefinitionFlowException {
    // A new parser instance is created on every call, which needs an accessible no-argument
    // constructor. An unknown label and a failed instantiation both give the same message.
    ElementBean bean = _elementMap.get(label.toLowerCase());
    if (null != bean) {
      String className = bean.getParserClassName();
      try {
        return (Parser) ESBUtils.loadClass(className).newInstance();
      } catch (Exception e) {
        throw new ParseDefinitionFlowException("No parser for label " + label);
      }
    } else {
      throw new ParseDefinitionFlowException("No parser for label " + label);
    }
  }

  private void buildParseMap() {
    ElementBean bean = null;
    // The resource name is relative to this class's package. Any exception, including one from an
    // element without a label attribute, stops reading and is only recorded, so the map may be
    // partial.
    InputStream is = getClass().getResourceAsStream("ParserRegistry.xml");
    XMLInputFactory factory = XMLInputFactory.newInstance();

    int index = 1;
    try {
      XMLStreamReader reader = factory.createXMLStreamReader(is);
      while (reader.hasNext()) {
        int event = reader.next();
        if (XMLStreamConstants.START_ELEMENT == event) {
          if ("element".equals(reader.getLocalName())) {
            bean = new ElementBean();
            String label = ParseUtil.simpleGetAttribute(reader, STRING_LABEL).toLowerCase();
            String className = ParseUtil.simpleGetAttribute(reader, STRING_PARSER);
            bean.setLabel(label);
            bean.setValue(index);
            bean.setParserClassName(className);
            // A repeated label replaces the earlier entry, but the index still advances.
            _elementMap.put(label, bean);
            index++;
          }
        }
      }
      reader.close();
    } catch (Exception e) {
      ESBUtils.recordException(e);
    }
    ESBUtils.logInfo("Building label-parser map finished.");
    ESBUtils.logInfo("Total " + index + " parers initialized.");
  }

  private int getParserValue(String label) {
    ElementBean bean = _elementMap.get(label);
    if (null != bean) {
      return bean.getValue();
    } else {
      return -1;
    }
  }
}
