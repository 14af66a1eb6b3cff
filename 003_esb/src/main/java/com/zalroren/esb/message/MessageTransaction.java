/*
 * Declares storage for transaction objects keyed by a type and a name, with the whole two-key
 * table readable at once.
 */
package com.zalroren.esb.message;

import com.google.common.collect.Table;

public interface MessageTransaction {

    public Object getTransactionObject(String transType, String transName);

    public void addTransactionObject(String transType, String transName, Object transObj);

    Table<String, String, Object> getAllTransaction();
}
