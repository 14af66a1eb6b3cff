package com.zalroren.esb.processor.database.callback.statement;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 使用一个createStatement(Connection)方法创建一个Statement对象 使用一个getSQL()方法设置SQL语句
 * 这一个接口,将创建Statement和设置SQL语句合起来作为一组规划。
 */
public interface StatementProvider {

	/**
	 * 创建一个Statement对象。
	 * 
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	Statement createStatement(Connection connection) throws SQLException;

	/**
	 * 返回要执行的SQL语句。
	 * 
	 * @return
	 */
	String getSQL();
}
