package com.zalroren.esb.processor.database;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.DBProcessException;
import com.zalroren.esb.util.enums.SQLType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.jaxen.JaxenException;
import org.xml.sax.SAXException;

/**
 * @Description: Sql statement of a database.
 */
public class SQLStatement {

	// the sql text of this statement.
	private String _sql;
	// name of this statement.
	private String _name;
	// index of this sql statement in the database.
	private int _index;
	// type of this statement.
	private SQLType _type;
	// mapping for input
	private SQLFieldMappings _inputMappings;
	// mapping for output
	private SQLFieldMappings _outputMappings;
	// database this statement belongs to.
	private Database _belongs;

	/**
	 * Input type and Output type ignored.
	 * 
	 * @param name
	 * @param index
	 * @param type
	 */
	public SQLStatement(String name, int index, String type) {
		_name = name;
		_index = index;
		// SQLType.valueOf throws IllegalArgumentException when type matches no constant exactly,
		// including case, and NullPointerException when type is null.
		_type = SQLType.valueOf(type);
	}

	public String getName() {
		return _name;
	}

	public void setBelongsTo(Database belongsTo) {
		_belongs = belongsTo;
	}

	public Database getBelongsTo() {
		return _belongs;
	}

	public void setSQL(String sql) {
		_sql = sql;
	}

	public void setInputMappings(SQLFieldMappings mappings) {
		_inputMappings = mappings;
	}

	public void setOutputMappings(SQLFieldMappings mappings) {
		_outputMappings = mappings;
	}

	/**
	 * @introduce Execute database options.
	 * @param root
	 * @param handler
	 * @param xml
	 * @throws SQLException
	 * @throws ResFlowException
	 */
	public void execute(OMElement root, DBHandler handler, String xml)
			throws SQLException, ResFlowException {
		// Stays an empty list when xml is null or empty, so count stays 0 and the statement runs
		// once without parameters.
		List<List<String>> parameters = Lists.newArrayList();
		int count = 0;
		try {
			if (!Strings.isNullOrEmpty(xml)) {
				parameters = _inputMappings.parseParameters(xml);
				count = parameters.size();
				// Declared input mappings that yield no rows count as a parse failure rather than
				// a silent run with no parameters.
				if (_inputMappings.size() > 0 && count == 0) {
					throw new DBProcessException("Analysing parameters for DB failed.");
				}
			}
		} catch (ParserConfigurationException e) {
			throw new DBProcessException("Analysing parameters for DB failed.", e);
		} catch (JaxenException e) {
			throw new DBProcessException("Analysing parameters for DB failed.", e);
		} catch (SAXException e) {
			throw new DBProcessException("Analysing parameters for DB failed.", e);
		} catch (IOException e) {
			throw new DBProcessException("Analysing parameters for DB failed.", e);
		} catch (XMLStreamException e) {
			throw new DBProcessException("Analysing parameters for DB failed.", e);
		}

		// Input mappings must be set before execute, since both this method and executeStatement
		// call size() on them.
		executeStatement(root, handler, count, parameters);
	}

	/**
	 * Runs the statement by its type and writes the result into root.
	 * 
	 * @param root
	 * @param handler
	 * @param count
	 * @param parameters
	 * @throws SQLException
	 * @throws ResFlowException
	 */
	private void executeStatement(OMElement root, DBHandler handler, int count,
			List<List<String>> parameters) throws SQLException, ResFlowException {
		// With no input mappings the SQL runs as plain text, and count only decides how many times
		// it repeats.
		if (_inputMappings.size() == 0) {
			switch (_type) {
			case SELECT:
				List<Map<String, Object>> queryResult = handler.queryMap(1, _sql);
				_outputMappings.buildXml(root, queryResult);
				break;
			case INSERT:
			case UPDATE:
			case DELETE:
				// Each parameter row repeats the same unparameterised SQL, so three parsed rows
				// send the identical statement three times in one batch.
				if (count > 1) {
					List<String> sqls = Lists.newArrayList();
					for (int index = 0; index < count; index++) {
						sqls.add(_sql);
					}

					int[] updateCounts = handler.batchUpdate(sqls.toArray(new String[0]));
					_outputMappings.buildXml(root, updateCounts);
				} else {
					int updateCount = handler.update(_sql);
					_outputMappings.buildXml(root, updateCount);
				}
				break;
			default:
				break;
			}
		} else {
			/**
			 * sql with parameters. query: use the first parameter row.
			 */
			switch (_type) {
			case SELECT:
				// A parameterised query with no parsed rows is skipped, leaving root unchanged.
				if (parameters.size() == 0)
					break;

				// Only the first parameter row is used for a query; any further rows are ignored.
				String[] parameter = parameters.get(0).toArray(new String[0]);
				List<Map<String, Object>> queryResult = handler.queryMap(1, _sql, parameter);
				_outputMappings.buildXml(root, queryResult);
				break;
			case INSERT:
			case UPDATE:
			case DELETE:
				// Two or more rows go as one batch, one entry per row, and the output gets one
				// update count per row.
				if (count > 1) {
					int[] updateCounts = handler.batchUpdate(_sql, parameters);
					_outputMappings.buildXml(root, updateCounts);
				} else {
					// Reached with count 0 or 1; with 0 rows nothing runs and root is left
					// unchanged.
					if (parameters.size() == 0)
						break;

					String[] updateParameter = parameters.get(0).toArray(new String[0]);
					int updateCount = handler.update(_sql, updateParameter);
					_outputMappings.buildXml(root, updateCount);
				}
				break;
			default:
				break;
			}
		}
	}
}
