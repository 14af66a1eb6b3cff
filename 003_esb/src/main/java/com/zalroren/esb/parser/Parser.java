package com.zalroren.esb.parser;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

/*
 * It will parse the xml element and convert it to a processor. After building
 * the processor, it will put the model into the Flow instance. The processor
 * model will be useful for management.
 */
public interface Parser {
  /*
   * For a parser implementation, one parser can only handle one label.
   */
  public String getLabelName();

  /**
   * Returns -1 to stop the whole parse; any other value is the reader's current event, and callers
   * use it to find the end tag.
   */
  public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer,
      Object parent) throws ParseDefinitionFlowException;

}
