/*
 * Handles an inputMappings tag by creating an empty SQLFieldMappings, linking it both ways with
 * the enclosing SQLStatement as its input mappings, and parsing the nested Mapping tags into it.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.SQLFieldMappings;
import com.zalroren.esb.processor.database.SQLStatement;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code <inputMappings> }
 * </pre>
 * 
 *
 */
public class InputMappingParser implements Parser {

	@Override
	public String getLabelName() {
		return "inputMappings";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		SQLFieldMappings mappings = new SQLFieldMappings();
		SQLStatement sqlStatement = (SQLStatement) parent;
		sqlStatement.setInputMappings( mappings );
		// This back link must be set before the children are parsed, because MappingParser reaches
		// the namespaces by going from the mappings to the statement and then to the database.
		mappings.setBelongsTo( sqlStatement );
		
		//转入子标签解析
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, mappings, getLabelName());
	}

}
