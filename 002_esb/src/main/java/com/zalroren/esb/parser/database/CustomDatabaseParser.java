/*
 * Builds a CustomDatabase processor from a DBComponent tag, setting the database reference, the
 * Java class to use and the transaction mode, then registers it in the flow container. No nested
 * tags are parsed here, and the parent argument is ignored.
 */
package com.zalroren.esb.parser.database;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.customDB.CustomDatabase;

import javax.xml.stream.XMLStreamReader;

/**
 * Customer database component parser
 *  
 * <pre>
 * {@code
 * <DBComponent className="{Java-Class-Name}" database_ref="{XML-KEY :[String]}" transaction="[join;isolated;none]">
 * } 
 * </pre>
 * 
 *
 */
public class CustomDatabaseParser implements Parser {

	//标签属性
	public static final String ATTRIBUTE_DB_REF_STRING = "database_ref";	//reference database
	public static final String ATTRIBUTE_CLASSNAME_STRING = "className";	//Full name of java class
	public static final String ATTRIBUTE_TRANSACTION_STRING = "transaction";
	
	@Override
	public String getLabelName() {
		return "DBComponent";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		String className = ParseUtil.getAttribute( reader, ATTRIBUTE_CLASSNAME_STRING );
		String dbRef 	 = ParseUtil.getAttribute( reader, ATTRIBUTE_DB_REF_STRING );
		String transaction = ParseUtil.getAttribute( reader, ATTRIBUTE_TRANSACTION_STRING );
		
		// 创建处理器
		CustomDatabase dbComponent = new CustomDatabase( dbRef );
		dbComponent.setClassName(className);
		dbComponent.setTransactionScope(transaction);
		
		//添加标签到流程编译容器
		flowGroupContainer.putMessageProcessor( reader, dbComponent );
		
		// The reader stays on the event where the attributes were read.
		return reader.getEventType();
	}

}
