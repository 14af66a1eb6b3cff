package com.zalroren.esb.processor.database;

import com.zalroren.base.core.ResSystem;
import com.zalroren.dataaccess.Connector;
import com.zalroren.esb.processor.database.callback.resultset.MapResultSetExtractor;
import com.zalroren.esb.processor.database.callback.resultset.ResultSetExtractor;
import com.zalroren.esb.processor.database.callback.resultset.XmlResultSetExtractor;
import com.zalroren.esb.processor.database.callback.statement.BatchPreparedStatementSetter;
import com.zalroren.esb.processor.database.callback.statement.DefaultBatchPreparedStatementSetter;
import com.zalroren.esb.processor.database.callback.statement.DefaultPreparedStatementProvider;
import com.zalroren.esb.processor.database.callback.statement.DefaultStatementProvider;
import com.zalroren.esb.processor.database.callback.statement.PreparedStatementProvider;
import com.zalroren.esb.processor.database.callback.statement.StatementProvider;
import com.zalroren.esb.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Database processor data handling class.
 *
 */
public class DBHandler {
    private String _dataSourceName;
    private Connector _connector;
    private Connection _connection;
    private int batchSize;
    private List<Statement> _resources;

    /**
     * Initiate database parameters.
     *
     * @param dbRefName DB reference name.
     * @return connector instance.
     */
    public Connector initialize(String dbRefName) {
        // A fresh resource list is created on each call, so statements tracked before a repeated
        // initialize are no longer closed by finish().
        _resources = new LinkedList<>();
        _dataSourceName = dbRefName;
        _connector = new Connector();
        _connector.setCurDataSourceName(_dataSourceName);
        // The batch size comes from the "BatchSize" property of this data source and falls back to
        // 1024 when it is not configured.
        batchSize = ResSystem.getConfig().getIntegerProperty(_dataSourceName, "BatchSize", 1024);
        return _connector;
    }

    /**
     * All statements should be closed once the job is finished.
     */
    public void finish() {
        // Only statements handed out through query(...) are tracked here. Result sets must still
        // be closed by the caller through closeResultSet() before or after this.
        for (Statement statement : _resources)
            DBUtils.closeStatement(statement);
    }

    /**
     * Get a database connection, it will get the connection at the first time when population the connector.
     *
     * @return JDBC Connection
     * @throws SQLException if a connection exception happened
     */
    public final Connection getConnection() throws SQLException {
        // One connection is created lazily and then reused for every statement of this handler. It
        // is never closed here, because the Connector owns it and the surrounding transaction
        // commits and releases it.
        if (_connection != null) {
            return _connection;
        }

        _connection = _connector.createConnection();
        return _connection;
    }

    /**
     * execute query statement without parameters bindings and return a JDBC ResultSet.
     * The ResultSet need to be closed by calling closeResultSet()
     *
     * @param sql the query statement (like Select)
     * @return ResultSet JDBC result set
     * @throws SQLException if database execute failed
     */
    public ResultSet query(String sql) throws SQLException {
        Connection connection = getConnection();
        Statement statement = connection.createStatement();

        DBUtils.logSQLExecution(sql);
        ResultSet resultSet = statement.executeQuery(sql);
        // The statement stays open so that the returned ResultSet remains usable. It is registered
        // here so that finish() can close it later.
        _resources.add(statement);
        return resultSet;
    }

    /**
     * execute query statement without parameters bindings and return a List of Map object
     *
     * @param sql SQL string
     * @return a List of Map object
     * @throws SQLException if database execute failed
     */
    public List<Map<String, Object>> queryMap(String sql) throws SQLException {
        StatementProvider statementProvider = new DefaultStatementProvider(sql);

        DBUtils.logSQLExecution(sql);
        return (List<Map<String, Object>>) executeQuery(statementProvider, new MapResultSetExtractor());
    }

    /**
     * execute query statement without parameters bindings and return a List of Map object
     *
     * @param columnCase column case
     * @param sql        SQL string
     * @return a List of Map object
     * @throws SQLException if database execute failed
     */
    public List<Map<String, Object>> queryMap(int columnCase, String sql) throws SQLException {
        StatementProvider statementProvider = new DefaultStatementProvider(sql);

        DBUtils.logSQLExecution(sql);
        return (List<Map<String, Object>>) executeQuery(statementProvider,
                new MapResultSetExtractor(columnCase));
    }

    /**
     * Put query result into an XML string
     *
     * @param sql      SQL string
     * @param encoding encoding of the XML string
     * @return XML string
     * @throws SQLException if a connection exception happened
     */
    public String queryXML(String sql, String encoding) throws SQLException {
        StatementProvider statementProvider = new DefaultStatementProvider(sql);

        DBUtils.logSQLExecution(sql);
        return (String) executeQuery(statementProvider, new XmlResultSetExtractor(encoding));
    }

    /**
     * execute query statement with parameter bindings and return a JDBC ResultSet.
     * The ResultSet need to be closed by calling closeResultSet()
     *
     * @param sql    the query statement (like Select)
     * @param values the values used to bind the sql parameters
     * @return ResultSet JDBC result set
     * @throws SQLException if database execute failed
     */
    public ResultSet query(String sql, Object... values) throws SQLException {
        Connection connection = getConnection();
        DefaultPreparedStatementProvider statementProvider = new DefaultPreparedStatementProvider(sql, values);
        PreparedStatement statement = statementProvider.createStatement(connection);

        DBUtils.logSQLExecution(sql);
        ResultSet resultSet = statement.executeQuery();
        // The prepared statement is kept open for the returned ResultSet and is closed later by
        // finish().
        _resources.add(statement);
        return resultSet;
    }

    /**
     * execute query statement with parameters bindings and return a List of Map object
     *
     * @param sql    SQL string (with parameter bindings)
     * @param values the values used to bind the sql parameters
     * @return a List of Map object
     * @throws SQLException if database execute failed
     */
    public List<Map<String, Object>> queryMap(String sql, Object... values) throws SQLException {
        PreparedStatementProvider statementProvider = new DefaultPreparedStatementProvider(sql, values);

        DBUtils.logSQLExecution(sql);
        return (List<Map<String, Object>>) executeQuery(statementProvider, new MapResultSetExtractor());
    }

    /**
     * execute query statement with parameters bindings and return a List of Map object
     *
     * @param sql         SQL string (with parameter bindings)
     * @param columnCase  column case
     * @param paramValues the values to bind to the parameter
     * @return a List of Map object
     * @throws SQLException if database execute failed
     */
    public List<Map<String, Object>> queryMap(int columnCase, String sql, Object... paramValues) throws SQLException {
        PreparedStatementProvider statementProvider = new DefaultPreparedStatementProvider(sql, paramValues);

        DBUtils.logSQLExecution(sql);
        return (List<Map<String, Object>>) executeQuery(statementProvider,
                new MapResultSetExtractor(columnCase));
    }

    /**
     * Put query result into an XML string
     *
     * @param sql         SQL string
     * @param encoding    encoding of the XML string
     * @param paramValues the values to bind to the parameter
     * @return XML string
     * @throws SQLException if a connection exception happened
     */
    public String queryXML(String sql, String encoding, Object... paramValues) throws SQLException {
        PreparedStatementProvider statementProvider = new DefaultPreparedStatementProvider(sql, paramValues);

        DBUtils.logSQLExecution(sql);
        return (String) executeQuery(statementProvider, new XmlResultSetExtractor(encoding));
    }

    /**
     * execute update, delete statements
     *
     * @param sql statement
     * @throws SQLException if database execute failed
     */
    public int insert(String sql) throws SQLException {
        // The SQL is logged here and again inside update(sql), so each insert appears twice in the
        // log.
        DBUtils.logSQLExecution(sql);
        return update(sql);
    }

    /**
     * execute update, delete statements
     *
     * @param sql statement
     * @throws SQLException if database execute failed
     */
    public int delete(String sql) throws SQLException {
        DBUtils.logSQLExecution(sql);
        return update(sql);
    }

    /**
     * execute general update statements
     *
     * @param sql statement
     * @throws SQLException if database execute failed
     */
    public int update(String sql) throws SQLException {
        StatementProvider statementProvider = new DefaultStatementProvider(sql);

        DBUtils.logSQLExecution(sql);
        return executeUpdate(statementProvider);
    }

    /**
     * execute update, delete statement with parameter bindings
     *
     * @param sql    SQL string (with parameter bindings)
     * @param values the values used to bind the sql parameters
     * @throws SQLException if database execute failed
     */
    public int insert(String sql, Object... values) throws SQLException {
        DBUtils.logSQLExecution(sql);
        return update(sql, values);
    }

    /**
     * execute update, delete statement with parameter bindings
     *
     * @param sql    SQL string (with parameter bindings)
     * @param values the values used to bind the sql parameters
     * @throws SQLException if database execute failed
     */
    public int delete(String sql, Object... values) throws SQLException {
        DBUtils.logSQLExecution(sql);
        return update(sql, values);
    }

    /**
     * execute general update statement with parameter bindings
     *
     * @param sql     SQL string
     * @param objects parameter objects
     * @throws SQLException if database execute failed
     */
    public int update(String sql, Object... objects) throws SQLException {
        PreparedStatementProvider statementProvider = new DefaultPreparedStatementProvider(sql, objects);

        DBUtils.logSQLExecution(sql);
        return executeUpdate(statementProvider);
    }

    /**
     * execute batch update statement
     *
     * @param statements multiple SQL strings
     * @throws SQLException if database execute failed
     */
    public int[] batchUpdate(String[] statements) throws SQLException {
        Connection connection = getConnection();
        // This statement is closed after executeBatch, but it is left open when adding or
        // executing a batch throws.
        Statement statement = connection.createStatement();
        for (int i = 0; i < statements.length; i++) {
            DBUtils.logSQLExecution(statements[i]);
            statement.addBatch(statements[i]);
        }

        int[] result = statement.executeBatch();
        statement.close();
        return result;
    }

    /**
     * execute batch update batchSize times statement.
     *
     * @param sql        statement with place holders
     * @param valueCases list of values object list
     * @throws SQLException if execute database failed.
     */
    public int[] batchUpdate(String sql, List<List<String>> valueCases) throws SQLException {
        // Each inner list supplies the parameter values of one batch entry, in placeholder order.
        DefaultBatchPreparedStatementSetter setter = new DefaultBatchPreparedStatementSetter();
        // read values base on param size
        int size = valueCases.size();
        // Only the first batchSize rows are sent, and rows beyond that are ignored by this call.
        // For example, with 3000 value rows and the default of 1024, just 1024 rows are executed
        // and the returned array has 1024 entries.
        if (size > batchSize)
            size = batchSize;

        for (int i = 0; i < size; i++)
            setter.addParameterList(valueCases.get(i));
        DBUtils.logBatchSQLExecution(sql, size);
        return executeBatchUpdate(sql, setter);
    }

    /**
     * Close JDBC result set
     *
     * @param resultSet the JDBC ResultSet
     */
    public void closeResultSet(ResultSet resultSet) {
        DBUtils.closeResultSet(resultSet);
    }

    /**
     * Execute query base on a StatementProvider and extract query result by a passed extractor.
     *
     * @param statementProvider statementProvider to provider JDBC statement
     * @param resultHandler     resultHandler to extraction result
     * @throws SQLException if database execute failed
     */
    private final Object executeQuery(StatementProvider statementProvider, ResultSetExtractor resultHandler) throws SQLException {
        // Unlike query(...), this path closes the result set and the statement itself, so the
        // extracted result must not depend on them staying open.
        Connection connection = getConnection();
        Statement statement = statementProvider.createStatement(connection);
        ResultSet resultSet = statement.executeQuery(statementProvider.getSQL());
        Object result = resultHandler.extractData(resultSet);

        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        return result;
    }

    /**
     * Execute query base on a PreparedStatementProvider and extract query result by a passed extractor.
     *
     * @param preparedStatementProvider preparedStatementProvider to provider JDBC statement
     * @param resultHandler             extractor to extraction result
     * @throws SQLException if database execute failed
     */
    private final Object executeQuery(PreparedStatementProvider preparedStatementProvider, ResultSetExtractor resultHandler) throws SQLException {
        // Like the StatementProvider path, the prepared statement and its result set are closed here.
        Connection connection = getConnection();
        PreparedStatement preparedStatement = preparedStatementProvider.createStatement(connection);
        ResultSet resultSet = preparedStatement.executeQuery();
        Object result = resultHandler.extractData(resultSet);

        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(preparedStatement);
        return result;
    }

    /**
     * Execute update base on a StatementProvider
     *
     * @param statementProvider statementProvider to provider JDBC statement
     * @throws SQLException if a connection exception happened
     */
    private final int executeUpdate(StatementProvider statementProvider) throws SQLException {
        Connection connection = getConnection();
        Statement statement = statementProvider.createStatement(connection);

        // The statement is closed only on success. If executeUpdate throws, it stays open.
        int count = statement.executeUpdate(statementProvider.getSQL());
        statement.close();
        return count;
    }

    /**
     * Execute update base on a PreparedStatementProvider
     *
     * @param preparedStatementProvider preparedStatementProvider to provider JDBC statement
     * @throws SQLException if a connection exception happened
     */
    private final int executeUpdate(PreparedStatementProvider preparedStatementProvider) throws SQLException {
        Connection connection = getConnection();
        PreparedStatement preparedStatement = preparedStatementProvider.createStatement(connection);

        int result = preparedStatement.executeUpdate();
        preparedStatement.close();
        return result;
    }

    /**
     * Execute batch update with values supplied by a BatchPreparedStatementSetter
     *
     * @param sql    statement with place holders
     * @param setter setter binding the values of each batch entry
     * @throws SQLException if a connection exception happened
     */
    private final int[] executeBatchUpdate(String sql, BatchPreparedStatementSetter setter) throws SQLException {
        PreparedStatement preparedStatement = getConnection().prepareStatement(sql);
        // The number of entries comes from the setter, and each index from 0 to length-1 binds one
        // row before it is added to the batch.
        int length = setter.getBatchSize();

        for (int i = 0; i < length; i++) {
            setter.setValues(preparedStatement, i);
            preparedStatement.addBatch();
        }

        int[] result = preparedStatement.executeBatch();
        preparedStatement.close();
        return result;
    }
}
