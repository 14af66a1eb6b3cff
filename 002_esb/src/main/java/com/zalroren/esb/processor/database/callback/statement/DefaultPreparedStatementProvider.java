/*
 * Prepares the stored SQL on the given connection and binds the stored arguments to it, so each
 * call yields a new statement that is ready to run.
 */
package com.zalroren.esb.processor.database.callback.statement;

import com.zalroren.esb.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DefaultPreparedStatementProvider implements PreparedStatementProvider {

	private String _sql;

	private Object[] _parameters;

	public DefaultPreparedStatementProvider(String sql, Object... parameters) {
		_sql = sql;
		_parameters = parameters;
	}

	@Override
	public PreparedStatement createStatement(Connection connection) throws SQLException {

		PreparedStatement preparedStatement = connection.prepareStatement(_sql);

		// With no arguments the loop is skipped; otherwise argument i fills placeholder i + 1.
		for (int i = 0; i < _parameters.length; i++) {
			DBUtils.setValue(preparedStatement, i + 1, _parameters[i]);
		}

		return preparedStatement;
	}
}
