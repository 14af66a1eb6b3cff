/*
 * Supplies a plain statement and, separately, its SQL text: createStatement attaches no SQL, which
 * is available only through getSQL.
 */
package com.zalroren.esb.processor.database.callback.statement;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DefaultStatementProvider implements StatementProvider {

	private String _sql;

	public DefaultStatementProvider(String sql) {
		_sql = sql;
	}

	@Override
	public Statement createStatement(Connection connection) throws SQLException {
		return connection.createStatement();
	}

	@Override
	public String getSQL() {
		return _sql;
	}
}
