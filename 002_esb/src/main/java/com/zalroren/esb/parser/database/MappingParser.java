package com.zalroren.esb.parser.database;

import com.google.common.base.Strings;
import com.zalroren.esb.darnassian.flagstone.ExprNamespaces;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.database.SQLFieldMapping;
import com.zalroren.esb.processor.database.SQLFieldMappings;

import javax.xml.stream.XMLStreamReader;

/**
 * Database processor parser
 * 
 * <pre>
 * {@code <Mapping columnName="{YYY:String}" type="[VARCHAR;INTEGER;DOUBLE;BOOLEAN;CLOB;BLOB;DATE]" xpath="{ZZZ:XPath-Expression}" index="[1-9]"/>
 * } 
 * </pre>
 * 
 *
 */
public class MappingParser  implements Parser {
	
	//标签属性
	public static final String ATTRIBUTE_COLUMNNAME_STRING = "columnName";	//Field name
	public static final String ATTRIBUTE_TYPE_STRING = "type";				//Field type, i.e. VARCHAR;INTEGER;DOUBLE;BOOLEAN;CLOB;BLOB;DATE
	public static final String ATTRIBUTE_XPATH_STRING = "xpath";			//Field XPATH expression (input) or XPATH expression (Output) or element name (hope to at the top level)
	public static final String ATTRIBUTE_INDEX_STRING = "index";			//Ordinal
	
	@Override
	public String getLabelName() {
		return "Mapping";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		String columnName 	 = ParseUtil.getAttribute( reader, ATTRIBUTE_COLUMNNAME_STRING );
		String type 	 	 = ParseUtil.getOptionalAttribute( reader, ATTRIBUTE_TYPE_STRING );					//default is String
		String xpath 	 	 = ParseUtil.getAttribute( reader, ATTRIBUTE_XPATH_STRING );
		// Index is required and must parse as an integer, otherwise Integer.valueOf throws; the 1
		// to 9 range is not checked here.
		int index 	 		 = Integer.valueOf( ParseUtil.getAttribute( reader, ATTRIBUTE_INDEX_STRING ) );		//start with 1 maximum 9
		
		SQLFieldMappings mappings = (SQLFieldMappings)parent;
		SQLFieldMapping mapping = new SQLFieldMapping();
		mapping.setColumnName( columnName );
		
		//类型，默认String
		if( !Strings.isNullOrEmpty(type) ){
			mapping.setType( type );
		}
		
		//Format field Xpath expression
		ExprNamespaces namespaces = mappings.getBelongsTo().getBelongsTo().getNamespaces();
		mapping.setXpath( xpath, namespaces );
		mapping.setIndex( index );
		
		// Mappings are appended in document order; index is stored separately and is not used for
		// ordering here.
		mappings.addMapping( mapping );
		
		return reader.getEventType();
	}
	
}
