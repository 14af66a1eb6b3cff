/*
 * Parses a SQLStatement tag into a SQLStatement with its name, numeric index and type. The nested
 * tags then fill in its SQL and mappings, and only after that is it added to the enclosing
 * Database.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.Database;
import com.zalroren.esb.processor.database.SQLStatement;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code 
 * <SQLStatement name="{XXX:String}" index="{1-999}" type="[Insert;Update;Select;Delete;Detail]">
 * 
 * </SQLStatement>
 * }
 * </pre>
 * 
 *
 */
public class SQLStatementParser  implements Parser {
	
	//标签属性
	public static final String ATTRIBUTE_NAME_STRING = "name";		//name
	public static final String ATTRIBUTE_INDEX_STRING = "index";	//index
	public static final String ATTRIBUTE_TYPE_STRING = "type";		//type,i.e. Insert; Update; Select; Delete; Detail
	
	@Override
	public String getLabelName() {
		return "SQLStatement";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		String name = ParseUtil.getAttribute( reader, ATTRIBUTE_NAME_STRING);
		// If the index is not a number, Integer.parseInt throws NumberFormatException before any
		// object is built.
		int index 	= Integer.parseInt( ParseUtil.getAttribute( reader, ATTRIBUTE_INDEX_STRING ) );
		String type = ParseUtil.getAttribute( reader, ATTRIBUTE_TYPE_STRING );
		
		// 创建处理器
		Database database = (Database) parent;
		SQLStatement sqlStatement = new SQLStatement( name, index, type);
		// The link to the Database is set before nested parsing, because mapping tags reach the
		// database namespaces through it.
		sqlStatement.setBelongsTo( database );
		
		//转入子标签解析
		int event = ParseUtil.parseNestLabel(reader, flowGroupContainer, sqlStatement, getLabelName());
		
		// The statement is added only after its children are complete. If nested parsing throws,
		// the database never gets a half-built statement.
		database.addSQLStatement( sqlStatement );
		
		return event;
	}

}
