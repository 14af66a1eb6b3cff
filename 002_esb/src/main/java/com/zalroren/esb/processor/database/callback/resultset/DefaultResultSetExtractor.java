/*
 * Passes the result set back as is, without reading or closing it.
 */
package com.zalroren.esb.processor.database.callback.resultset;

import java.sql.ResultSet;

public class DefaultResultSetExtractor implements ResultSetExtractor {

	@Override
	public ResultSet extractData(ResultSet rs) {
		return rs;
	}
}
