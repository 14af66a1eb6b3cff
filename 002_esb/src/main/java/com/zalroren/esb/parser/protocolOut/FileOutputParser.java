package com.zalroren.esb.parser.protocolOut;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.file.FileOutput;
import com.zalroren.esb.util.enums.FileOutputStrategy;

import javax.xml.stream.XMLStreamReader;

/**
 * Parser for fileOutput_outbound_endpoint: filePath is an expression of the target file, strategy
 * one of Create, Replace, Append and Archive.
 */
public class FileOutputParser implements Parser {

	public static final String ATTRIBUTE_FILEPATH_STRING = "filePath";

	public static final String ATTRIBUTE_STRATEGY_STRING = "strategy";

	@Override
	public String getLabelName() {
		return "fileOutput_outbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		FileOutput fileOutput = new FileOutput(ParseUtil.getAttribute(reader, ATTRIBUTE_FILEPATH_STRING));
		// valueOf is case-sensitive, so strategy must spell a constant exactly; an unknown value
		// throws IllegalArgumentException rather than ParseDefinitionFlowException.
		fileOutput.setStrategy(FileOutputStrategy.valueOf(ParseUtil.getAttribute(reader, ATTRIBUTE_STRATEGY_STRING)));
		// Registered before its nested labels are parsed, so they can attach to it as their
		// parent.
		flowGroupContainer.putMessageProcessor(reader, fileOutput);
		// Nested namespaces belong to the file path expression.
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, fileOutput, getLabelName());
	}
}
