package com.zalroren.esb.processor.database.callback.statement;

import java.sql.PreparedStatement;

/**
 * this interface is used to set batch PreparedStatement.
 */
public interface BatchPreparedStatementSetter {

	/**
	 * Number of entries in the batch; setValues is called with i from 0 up to this value minus
	 * one.
	 */
	int getBatchSize();

	/**
	 * sets the parameter values of batch entry i.
	 */
	void setValues(PreparedStatement ps, int i);
}
