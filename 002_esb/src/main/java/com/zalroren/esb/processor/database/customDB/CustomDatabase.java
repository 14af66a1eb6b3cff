/*
 * Runs a user-supplied component as a database step in a flow. The constructor registers the named
 * connector config, and build creates a DBTransaction tied to this step's id. For each message,
 * the component's initialize returns a Connector, which is stored on the message context before
 * the component processes the message. The component's return value becomes the new payload, and
 * exceptions from processing are wrapped in DBProcessException.
 */
package com.zalroren.esb.processor.database.customDB;

import com.google.common.base.Objects;
import com.zalroren.dataaccess.Connector;
import com.zalroren.esb.common.Buildable;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.common.Transactional;
import com.zalroren.esb.custom.CustomComponent;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.DBProcessException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.custom.CustomProcessor;
import com.zalroren.esb.processor.database.DBTransaction;
import com.zalroren.esb.util.DBUtils;
import com.zalroren.esb.util.enums.TransactionScope;

public class CustomDatabase extends CustomProcessor implements Transactional, Buildable {

    private String _dbConnector;
    private DBTransaction _transaction;
    private TransactionScope _scope;

    public CustomDatabase(String dbConnector) {
        _dbConnector = dbConnector;
        DBUtils.addDBConfig(dbConnector);
    }

    public void build() {
        // Uses getId(), so the id must be set before build is called; until build runs,
        // getTransaction returns null.
        _transaction = new DBTransaction(getId(), _dbConnector);
    }

    public void setTransactionScope(String scope) {
        // The name matches in any case because it is upper-cased first; an unknown name throws
        // IllegalArgumentException, and a null one throws NullPointerException.
        _scope = TransactionScope.valueOf(scope.toUpperCase());
    }

    @Override
    public TransactionScope scope() {
        return _scope;
    }


    public Transaction getTransaction() {
        return _transaction;
    }


    @Override
    public void invokeCustomBusiness(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        CustomComponent component = createCustomInstance(_className);
        Connector connector = (Connector) component.initialize(new Object[]{_dbConnector});
        // The connector is stored under this step's id and connector name before processing.
        // Failures in createCustomInstance, initialize or the cast happen outside the try, so they
        // are not wrapped in DBProcessException.
        messageContext.addTransactionObject(getId(), _dbConnector, connector);
        try {
            Object payload = component.processMessage(messageContext);
            messageContext.setPayload(payload);
        } catch (Exception e) {
            throw new DBProcessException("Customer DB Processor " + _className + " exception.", e);
        }
    }

    @Override
    public String toString() {
        return "[DBComponent " +
                "_className='" + _className + '\'' +
                ", _dbConnector='" + _dbConnector + '\'' +
                ", _transaction=" + _transaction +
                ", _scope=" + _scope +
                ']';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomDatabase that = (CustomDatabase) o;

        // Equality uses class name, name and id only, not the connector, transaction or scope.
        return Objects.equal(_className, that._className) &&
                Objects.equal(_name, that._name) &&
                Objects.equal(_id, that._id);
    }
}
