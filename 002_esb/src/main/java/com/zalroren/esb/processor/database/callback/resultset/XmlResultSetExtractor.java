/*
 * Renders a query result as an XML string with one record element per row and one child element
 * per non-null column. extractData wraps xml, and on any exception it records the exception and
 * returns null instead of throwing.
 */
package com.zalroren.esb.processor.database.callback.resultset;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.util.DBUtils;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.util.Base64;

public class XmlResultSetExtractor implements ResultSetExtractor {

	private String _encoding;

	public static final String DEFAULT_ENCODING = "GBK";

	public XmlResultSetExtractor() {
		_encoding = DEFAULT_ENCODING;

	}

	public XmlResultSetExtractor(String encoding) {
		_encoding = encoding;
	}

	@Override
	public String extractData(ResultSet rs) {

		String xml = null;
		try {
			xml = xml(rs);
		} catch (Exception e) {
			ESBUtils.recordException(e);
		}

		return xml;
	}

	/**
	 * from result set to xml.
	 * 
	 * @param rs
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws XMLStreamException
	 * @throws SQLException
	 */
	public String xml(ResultSet rs) throws UnsupportedEncodingException, XMLStreamException, SQLException {

		StringBuilder xmlResult = new StringBuilder();
		xmlResult.append("<DB_DEFAULT_ROOT>");
		int index;
		// Two rows with ID 1, NAME a&b and ID 2, NAME null give
		// <DB_DEFAULT_ROOT><record><ID>1</ID><NAME>a&amp;b</NAME></record><record><ID>2</ID></record></DB_DEFAULT_ROOT>;
		// an empty result gives only the two root tags.
		ResultSetMetaData metaData = rs.getMetaData();
		int count = metaData.getColumnCount();

		while (rs.next()) {
			xmlResult.append("<record>");
			for (index = 1; index <= count; index++) {
				Object value = DBUtils.getResultSetValue(rs, index);
				// 如果是BLOB字段，对其进行BASE64编码。
				if (value instanceof byte[]) {
					// Binary values are read again as raw bytes and turned into Base64 text, so
					// the element holds printable characters.
					value = Base64.encode(rs.getBytes(index));
				}
				// A null column gets no element at all rather than an empty one.
				if (value != null) {
					// Uses the column name rather than the label; the value's markup characters
					// are escaped.
					String name = metaData.getColumnName(index);
					xmlResult.append("<" + name + ">");
					xmlResult.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
					xmlResult.append("</" + name + ">");
				}
			}
			xmlResult.append("</record>");
		}

		xmlResult.append("</DB_DEFAULT_ROOT>");
		return xmlResult.toString();
	}
}
