/*
 * Turns every row of a query result into a map from column label to value, then closes the result
 * set. extractData drives getMapList, which advances the cursor and calls getMap once per row. The
 * optional case setting given to the constructor decides how labels become map keys.
 */
package com.zalroren.esb.processor.database.callback.resultset;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.util.DBUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapResultSetExtractor implements ResultSetExtractor {

	private static final String COLUMN_ROW_NUMBER = "row_number__";
	/**
	 * Starts at -1, so the no-argument constructor keeps labels exactly as the driver reports
	 * them.
	 */
	private int columnCase = -1;

	public MapResultSetExtractor() {

	};

	public MapResultSetExtractor(int toCase) {
		columnCase = toCase;
	}

	@Override
	public List<Map<String, Object>> extractData(ResultSet rs) {

		List<Map<String, Object>> list = getMapList(rs);
		try {
			// Runs only after every row has been read; a failure to close is printed and the list
			// is still returned.
			rs.close();
		} catch (SQLException e) {
			// @TODO ignore.
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 
	 * @param resultSet
	 * @return
	 */
	private List<Map<String, Object>> getMapList(ResultSet resultSet) {
		List<Map<String, Object>> mapList = new LinkedList<Map<String, Object>>();
		try {
			while (resultSet.next()) {
				mapList.add(getMap(resultSet));
			}

		} catch (SQLException e) {
			// A row list cut short is no result: the failure goes to the caller.
			throw new IllegalStateException("Reading the query result failed.", e);
		}
		return mapList;
	}

	private final Map<String, Object> getMap(ResultSet rs) {
		try {

			ResultSetMetaData metaData = rs.getMetaData();
			int numColumn = metaData.getColumnCount();

			Map<String, Object> mapModel = new HashMap<String, Object>();
			// Keys go into a HashMap, so column order is lost, and two labels that end up as the
			// same key leave only the later column's value.
			for (int index = 1; index <= numColumn; index++) {
				String colName = metaData.getColumnLabel(index);
				// 0: upper case, 1: lower case, otherwise unchanged.
				switch (columnCase) {
				case 0:
					colName = colName.toUpperCase();
					break;

				case 1:
					colName = colName.toLowerCase();
					break;

				default:
					break;
				}

				// skip the row number column.
				if (!colName.equalsIgnoreCase(COLUMN_ROW_NUMBER)) {
					Object objValue = DBUtils.getResultSetValue(rs, index);

					// With case setting 1, a label UserName is stored under the translated form of
					// username; a label ROW_NUMBER__ never reaches this line, because the check
					// above ignores case.
					mapModel.put(DBUtils.translateFunctionColumn(colName), objValue);
				}
			}

			return mapModel;
		} catch (Exception e) {
			ESBUtils.recordException(e);
			// Any failure here is recorded and rethrown unchecked; getMapList only catches
			// SQLException, so it passes on out of extractData.
			throw new RuntimeException(e);
		}
	}
}
