/*
 * Parses a DB tag into a Database processor tied to the referenced connection and transaction
 * mode, registers it, then parses the tag's children with that Database as their parent.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.Database;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code
 * <DB database_ref="{XML-KEY :[String]}" transaction="[join;isolated;none]">
 * <DB/>
 * } 
 * </pre>
 * 
 *
 */
public class DBParser  implements Parser {

	//标签属性
	public static final String ATTRIBUTE_DB_REF_STRING = "database_ref";	//reference database
	public static final String ATTRIBUTE_TRANSACTION_STRING = "transaction";
	
	@Override
	public String getLabelName() {
		return "DB";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		String dbConnector = ParseUtil.getAttribute( reader, ATTRIBUTE_DB_REF_STRING );
		Database database = new Database( dbConnector );
		String transaction = ParseUtil.getAttribute( reader, ATTRIBUTE_TRANSACTION_STRING );
		database.setTransaction( transaction );
		
		//添加标签到流程编译容器
		flowGroupContainer.putMessageProcessor( reader, database );
		
		//转入子标签解析
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, database, getLabelName());
	}
	
}
