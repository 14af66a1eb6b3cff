/*
 * Treats SQLStatements as a plain wrapper. It creates nothing and passes its own parent on to the
 * nested tags, and since SQLStatementParser casts that parent to Database, it must be one.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code 
 * <SQLStatements>
 * 
 * </SQLStatements>
 * }
 * </pre>
 * 
 *
 */
public class SQLStatementsParser implements Parser {


	@Override
	public String getLabelName() {
		return "SQLStatements";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		//转入子标签解析
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, parent, getLabelName());
	}

}
