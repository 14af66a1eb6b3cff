/*
 * Opens one JDBC connection per instance on first request, from the properties of the section
 * named by setCurDataSourceName, and keeps returning it until releaseConnection closes it and
 * clears the field; commit, rollback and release do nothing while no connection is open.
 */
package com.zalroren.dataaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.zalroren.base.core.ResSystem;

/**
 * The JDBC connection of a data source, whose configuration section (named after the data
 * source) gives JDBCDriver, URL, userName and password. The connection is not auto-committed:
 * its owner commits or rolls it back, then releases it.
 */
public class Connector {

	private String dataSourceName;

	private Connection connection;

	public void setCurDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public Connection createConnection() throws SQLException {
		// The data source name must be set before this first call, since every property is read
		// under it.
		if (connection == null) {
			String driver = ResSystem.getConfig().getProperty(dataSourceName, "JDBCDriver");
			// A missing or empty JDBCDriver skips explicit driver loading and leaves the choice of
			// driver to DriverManager.
			if (driver != null && driver.length() > 0) {
				try {
					Class.forName(driver);
				} catch (ClassNotFoundException e) {
					throw new SQLException("No JDBC driver " + driver + " for " + dataSourceName, e);
				}
			}
			String url = ResSystem.getConfig().getProperty(dataSourceName, "URL");
			if (url == null) {
				throw new SQLException("No URL for data source " + dataSourceName);
			}
			connection = DriverManager.getConnection(url, ResSystem.getConfig().getProperty(dataSourceName, "userName"),
					ResSystem.getConfig().getProperty(dataSourceName, "password"));
			connection.setAutoCommit(false);
		}
		return connection;
	}

	public void commit() throws SQLException {
		if (connection != null) {
			connection.commit();
		}
	}

	public void rollback() {
		try {
			if (connection != null) {
				connection.rollback();
			}
		} catch (SQLException e) {
			// Failures are logged and not rethrown, so rollback never throws.
			ResSystem.getLog().reportException(e, "Rollback of " + dataSourceName + " failed");
		}
	}

	public void releaseConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			ResSystem.getLog().reportException(e, "Closing the connection of " + dataSourceName + " failed");
		} finally {
			// Cleared even when close fails, so the next createConnection opens a new connection.
			connection = null;
		}
	}
}
