package com.zalroren.esb.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;

/**
 * 数据库工具: the data source settings of the DB elements and the JDBC chores of their handler.
 */
public class DBUtils {

	/**
	 * Writes the DBConnector global configuration of the name into the configuration section of
	 * the same name, where the data source's Connector reads it.
	 */
	public static void addDBConfig(String dbRef) {
		// The connector is found by name; a name with no connector is logged, and the
		// configuration is left unchanged.
		DBConnector connector = (DBConnector) EsbEngine.engineInstance().getGlobalConfigurations()
				.refConnector(dbRef, ConfigurationType.DBConnector);
		if (connector == null) {
			ESBUtils.logError("Can't find DB connector " + dbRef + ".");
			return;
		}
		// The section is named after the connector, so every data source with the same reference
		// reads one shared section.
		ResSystem.getConfig().setProperty(dbRef, "JDBCDriver", connector.getJdbcDriver());
		ResSystem.getConfig().setProperty(dbRef, "URL", connector.getUrl());
		ResSystem.getConfig().setProperty(dbRef, "userName", connector.getUserName());
		ResSystem.getConfig().setProperty(dbRef, "password", connector.getPassword());
	}

	public static void logSQLExecution(String sql) {
		ESBUtils.logDetail("Execute SQL: " + sql);
	}

	public static void logBatchSQLExecution(String sql, int size) {
		ESBUtils.logDetail("Execute SQL in a batch of " + size + ": " + sql);
	}

	public static void closeResultSet(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			// A failed close is recorded, not thrown, so closing in a finally block cannot hide
			// the exception that came first.
			ESBUtils.recordException(e);
		}
	}

	public static void closeStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			ESBUtils.recordException(e);
		}
	}

	/**
	 * @return the column's value; a CLOB as text and a BLOB as bytes.
	 */
	public static Object getResultSetValue(ResultSet resultSet, int index) throws SQLException {
		Object value = resultSet.getObject(index);
		// JDBC LOB positions count from 1, so these reads take the whole value, from the first
		// character or byte to its length.
		if (value instanceof Clob) {
			return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		}
		if (value instanceof Blob) {
			return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
		}
		return value;
	}

	/**
	 * A function column such as COUNT(*) gets a key of word characters only: COUNT__.
	 */
	public static String translateFunctionColumn(String columnName) {
		// Every non-word character becomes one underscore. For example, "SUM(a.b)" gives
		// "SUM_a_b_".
		return columnName.replaceAll("\\W", "_");
	}

	/**
	 * Binds the value to the parameter; a failure is unchecked, for callers that declare none.
	 */
	public static void setValue(PreparedStatement statement, int index, Object value) {
		try {
			if (value == null) {
				// setNull needs a SQL type, and VARCHAR is used for every null, whatever the
				// column's type.
				statement.setNull(index, Types.VARCHAR);
			} else {
				statement.setObject(index, value);
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException("Can't bind parameter " + index + ": " + e.getMessage(), e);
		}
	}
}
