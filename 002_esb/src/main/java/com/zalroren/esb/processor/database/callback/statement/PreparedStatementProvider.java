/*
 * Contract for building a prepared statement, with its parameters already set, from a connection
 * the caller supplies.
 */
package com.zalroren.esb.processor.database.callback.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>
 * 设置 PreparedStatement 参数值的接口,用于进行有参数的数据库操作。
 * </p>
 */
public interface PreparedStatementProvider {

	PreparedStatement createStatement(Connection connection) throws SQLException;
}
