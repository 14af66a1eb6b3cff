/*
 * Reads a namespace element's optional prefix and required url, and adds them to the parent when
 * the parent is a MessageProcessor. Under any other parent the values are still read, and a
 * missing url still fails, but nothing is stored.
 */
package com.zalroren.esb.parser.common;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.MessageProcessor;

import javax.xml.stream.XMLStreamReader;

/*
 * Reads a namespace declaration and adds it to the enclosing MessageProcessor.
 */
public class NamespaceParser implements Parser {
  public static final String ATTRIBUTE_PREFIX_STRING = "prefix";
  public static final String ATTRIBUTE_URL_STRING = "url";

  @Override
  public String getLabelName() {
    return ParseUtil.LABEL_NAMESPACE;
  }

  @Override
  public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent)
      throws ParseDefinitionFlowException {
    // Prefix may be null. Both lookups prefer a configured value keyed by the element's id.
    String prefix = ParseUtil.getOptionalAttribute(reader, ATTRIBUTE_PREFIX_STRING);
    String url = ParseUtil.getAttribute(reader, ATTRIBUTE_URL_STRING);
    
    if (parent instanceof MessageProcessor) {
      MessageProcessor messageProcessor = (MessageProcessor) parent;
      messageProcessor.addNamespace(prefix, url);
    }
    // Returns START_ELEMENT and leaves the reader on this tag, so the enclosing loop consumes the
    // closing tag.
    return reader.getEventType();
  }

}
