package com.zalroren.esb.custom;

import com.zalroren.dataaccess.Connector;
import com.zalroren.esb.processor.database.DBHandler;
import com.zalroren.esb.util.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * AOP operate with databases ,like jdbc operate
 */
public abstract class CustomDBComponent extends CustomComponent
{
	/**
	 * Set only by initialize; every query and update method below throws NullPointerException if
	 * initialize was not called first.
	 */
	private DBHandler _handler;

	/**
	 * AOP initialize database connector
	 * 
	 * @param addition
	 */
	@Override
	public final Connector initialize(Object... addition)
	{
		_handler = new DBHandler();	
		// Only the first argument is used, as the DB connection name; an empty call throws
		// ArrayIndexOutOfBoundsException and a null first argument throws NullPointerException.
		return _handler.initialize(addition[0].toString());//第一个参数 DB 连接
	}

	/**
	 * AOP operate with database business logic
	 * 
	 * @param input
	 * @return
	 */
	public final Object invokeBusinessLogic(Object input) throws Exception
	{
		Object result = null;
		try
		{
			// The handler is finished in the finally block whether processDB returns or throws, so
			// a subclass must not keep connections or result sets beyond processDB.
			result = processDB(input);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			_handler.finish();
		}
		return result;
	}

	/**
	 * AOP Intercept business logic, do not do any business logic
	 * 
	 * @return
	 */
	public final Object finishProcess() {
		// Returns null, since all cleanup already happened in invokeBusinessLogic.
		return null;
	}

	/**
	 * AOP input param is query String
	 * @param input
	 * @return
	 * @throws Exception
	 */
	public abstract Object processDB(Object input) throws Exception;

	/* JDBC操作单SQL*/
	public final Connection getConnection() throws SQLException {
		return _handler.getConnection();
	}
	
	public ResultSet query(String sql) throws SQLException {
		return _handler.query(sql);
	}
	
	public List<Map<String, Object>> queryMap(String sql) throws SQLException {
		return _handler.queryMap(sql);
	}
	
	public String queryXML(String sql, String encodingType) throws SQLException {
		return _handler.queryXML(sql, encodingType);
	}
	public int insert(String sql) throws SQLException {
		return _handler.insert(sql);
	}
	public int delete(String sql) throws SQLException {
		return _handler.delete(sql);
	}
	
	public int update(String sql) throws SQLException {
		return _handler.update(sql);
	}
	
	/* JDBC 操作SQL With parameters*/
	public ResultSet query(String sql, Object... parameters) throws SQLException
	{
		return _handler.query(sql, parameters);
	}
	
	public List<Map<String, Object>> queryMap(String sql, Object... parameters) throws SQLException
	{
		return _handler.queryMap(sql, parameters);
	}
	
	public String queryXML(String sql, String encoding, Object... parameters) throws SQLException
	{
		return _handler.queryXML(sql, encoding, parameters);
	}
	/*insert update delete all is update*/
	public int insert(String sql, Object... parameters) throws SQLException
	{
		return _handler.update(sql, parameters);
	}
	public int delete(String sql, Object... parameters) throws SQLException
	{
		return _handler.update(sql, parameters);
	}
	public int update(String sql, Object... parameters) throws SQLException
	{
		return _handler.update(sql, parameters);
	}
	
	/* JDBC 操作SQL With Array*/
	public int[] batchUpdate(String[] sqls) throws SQLException
	{
		return _handler.batchUpdate(sqls);
	}
	public int[] batchUpdate(String sql, List<List<String>> addition) throws SQLException
	{
		return _handler.batchUpdate(sql, addition);
	}
	
	/**
	 * Result sets from query are not closed by this class before the handler finishes; close them
	 * here when done.
	 */
	public void closeResultSet(ResultSet rs)
	{
		DBUtils.closeResultSet(rs);
	}
}
