package com.zalroren.esb.common;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.message.MessageContext;

/**
 * Commits or rolls back a transaction for a message.
 */
public interface Transaction {

    /**
     * Performs a commit operation on the transactional resource
     *  for the current transaction.
     *  
     * @param compositeMsg the message the transaction belongs to
     *
     * @throws ResFlowException when a commit operation fails to complete
     */
    public void commitTransaction(MessageContext compositeMsg) throws ResFlowException;

    /**
     *  Rollback the current transaction.
     *  
     * @param compositeMsg the message the transaction belongs to
     */
    public void rollbackTransaction(MessageContext compositeMsg);

}
