/*
 * Creates no object of its own and hands its children to the registered parsers under the same
 * parent.
 */
package com.zalroren.esb.parser.common;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

/*
 * Not a logic label and it will continue parsing its child.
 */
public class NamespacesParser implements Parser {
  
  @Override
  public String getLabelName() {
    return ParseUtil.LABEL_NAMESPACES;
  }

  @Override
  public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
    // Its own label is the end element, so parsing stops at the matching closing tag.
    return ParseUtil.parseNestLabel(reader, flowGroupContainer, parent,getLabelName());
  }

}
