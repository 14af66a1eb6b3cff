/*
 * Reads the text content of a SQL tag and stores it as the statement text on the SQLStatement
 * passed as parent.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.SQLStatement;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code <SQL>...</SQL>}
 * </pre>
 * 
 *
 */
public class SQLParser implements Parser {

	@Override
	public String getLabelName() {
		return "SQL";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		String sqlString = ParseUtil.getElementText(reader, getLabelName());
		SQLStatement sqlStatement = (SQLStatement) parent;
		sqlStatement.setSQL( sqlString );
		
		// Returns the event the reader is on after the text was read, so the caller continues from
		// there.
		return reader.getEventType();
		
		
	}

}
