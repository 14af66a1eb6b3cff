/*
 * Ends a database transaction for one processor: commitTransaction and rollbackTransaction look up
 * the Connector that the processor stored in the message context under the same transaction ID and
 * database reference. They commit or roll it back, then release its connection. When nothing was
 * stored for that pair, both calls return without doing anything.
 */
package com.zalroren.esb.processor.database;

import com.google.common.base.Objects;
import com.zalroren.dataaccess.Connector;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.DBProcessException;
import com.zalroren.esb.message.MessageContext;

import java.sql.SQLException;

public class DBTransaction implements Transaction {
    private String _dbRef;
    /**
     * Paired with the database reference as the lookup key into the message context; Database
     * passes its own processor id here.
     */
    private String _transactionID;

    public DBTransaction(String transID, String ref) {
        this._transactionID = transID;
        this._dbRef = ref;
    }

    public void commitTransaction(MessageContext messageContext) throws ResFlowException {
        Object dbTransObj = messageContext.getTransactionObject(_transactionID, _dbRef);
        if (dbTransObj == null)
            return;

        Connector connector = (Connector) dbTransObj;
        try {
            connector.commit();
        } catch (SQLException e) {
            throw new DBProcessException("Commit database transaction failed.", e);
        }
        connector.releaseConnection();
    }

    @Override
    public void rollbackTransaction(MessageContext messageContext) {
        Object dbTransObj = messageContext.getTransactionObject(_transactionID, _dbRef);
        if (dbTransObj == null)
            return;

        Connector connector = (Connector) dbTransObj;
        connector.rollback();
        connector.releaseConnection();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DBTransaction)) return false;

        DBTransaction that = (DBTransaction) o;

        if (_dbRef != null ? !_dbRef.equals(that._dbRef) : that._dbRef != null)
            return false;
        if (_transactionID != null ? !_transactionID.equals(that._transactionID) : that._transactionID != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only the database reference is hashed, so objects that are equal under equals get the
        // same hash; the transaction ID only narrows equality.
        return Objects.hashCode(_dbRef);
    }
}
