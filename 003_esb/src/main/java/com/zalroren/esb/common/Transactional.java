/*
 * Pairs a transaction scope with the Transaction that commits or rolls back.
 */
package com.zalroren.esb.common;

import com.zalroren.esb.util.enums.TransactionScope;

public interface Transactional {

	public abstract TransactionScope scope();

	public abstract Transaction getTransaction();

}
