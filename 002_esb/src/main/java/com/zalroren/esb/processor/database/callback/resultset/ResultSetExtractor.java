/*
 * Converts a JDBC result set into whatever form an implementation chooses.
 */
package com.zalroren.esb.processor.database.callback.resultset;

import java.sql.ResultSet;

public interface ResultSetExtractor {

	/**
	 * 从结果集中抽取数据。
	 * 
	 * @param rs
	 * @return
	 */
	Object extractData(ResultSet rs);
}
