/*
 * Holds one list of string values per batch entry and binds entry i's values to a prepared
 * statement in list order.
 */
package com.zalroren.esb.processor.database.callback.statement;

import com.google.common.collect.Lists;
import com.zalroren.esb.util.DBUtils;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * JDBC parameter indexes run from 1 to N, not from 0.
 */
public class DefaultBatchPreparedStatementSetter implements BatchPreparedStatementSetter {

	/**
	 * 保存参数信息,每行多个字段,按语句在标准中出现的先后顺序依次存放在一个List中。
	 */
	private List<List<String>> _lists;

	public DefaultBatchPreparedStatementSetter() {
		_lists = Lists.newLinkedList();
	}

	public void addParameterList(List<String> parameterList) {
		_lists.add(parameterList);
	}

	@Override
	public int getBatchSize() {
		return _lists.size();
	}

	@Override
	public void setValues(PreparedStatement ps, int i) {

		// An index past the last row binds nothing and leaves the statement's parameters as they
		// were.
		if (i >= _lists.size())
			return;

		List<String> list = _lists.get(i);
		for (int j = 0; j < list.size(); j++) {
			// A row [a, b] thus sets parameter 1 to a and parameter 2 to b.
			DBUtils.setValue(ps, j + 1, list.get(j));
		}
	}
}
