/*
 * Runs a configured list of SQL statements as one message-processing step and turns their results
 * into the message payload. process opens a fresh DBHandler and registers its Connector in the
 * message context under the processor id and database reference. It then runs each SQLStatement in
 * order against one shared XML root and stores that XML as the new payload. The DBTransaction made
 * by build uses the same id and reference to find that Connector later, so build must run before
 * process. With scope NONE the step commits at once; with any other scope this class does not
 * commit.
 */
package com.zalroren.esb.processor.database;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.zalroren.dataaccess.Connector;
import com.zalroren.esb.common.Buildable;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.common.Transactional;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.DBProcessException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.DBUtils;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;
import com.zalroren.esb.util.enums.TransactionScope;

import java.sql.SQLException;
import java.util.List;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

public class Database extends MessageProcessor implements Transactional, Buildable {
    private TransactionScope _tranScope;
    private DBTransaction _transaction;

    private String _dbRef;
    private List<SQLStatement> _statements;

    public Database(String dbRef) {
        super();

        this._dbRef = dbRef;
        this._statements = Lists.newLinkedList();

        // Registers the reference with the database utilities when the processor is constructed,
        // before any message arrives.
        DBUtils.addDBConfig(_dbRef);
    }

    @Override
    public void build() {
        _transaction = new DBTransaction(getId(), _dbRef);
    }

    public void setTransaction(String transaction) {
        // The value is matched case-insensitively against the enum names, so "none" selects NONE;
        // a name outside the enum makes valueOf throw IllegalArgumentException.
        this._tranScope = TransactionScope.valueOf(transaction.toUpperCase());
    }

    public void addSQLStatement(SQLStatement sqlStatement) {
        _statements.add(sqlStatement);
    }

    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        // input variable xml to xml variable
        String inputXml = messageContext.getPayload().toString();
        // Only in the RIS environment is the reference checked against the global configuration,
        // so a missing connector fails before any connection is made.
        if (Environment.environment().equals(EngineWorkEnvironment.RIS)) {
            DBConnector connector = (DBConnector) EsbEngine.engineInstance().getGlobalConfigurations().refConnector(_dbRef, ConfigurationType.DBConnector);
            if (connector == null)
                throw new DBProcessException("Database configuration " + _dbRef + " doesn't exist!");
        }

        DBHandler handler = new DBHandler();
        // jdbc related process
        Connector connector = handler.initialize(_dbRef);
        messageContext.addTransactionObject(getId(), _dbRef, connector);

        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMElement root = factory.createOMElement("DB_CFG_TEMPLATE", null);

        try {
            for (SQLStatement sqlStatement : _statements) {
                sqlStatement.execute(root, handler, inputXml);
            }
        } catch (SQLException e) {
            throw new DBProcessException("DB execute failed.", e);
        } finally {
            // Outside a transaction what ran is committed, and the connection given back, here.
            if (_tranScope == TransactionScope.NONE)
                _transaction.commitTransaction(messageContext);
        }
        // An empty statement list sets the payload to null rather than to the empty template
        // element; otherwise the shared root element is serialized into the payload.
        if (_statements.size() == 0)
            messageContext.setPayload(null);
        else
            messageContext.setPayload(root.toString());

        return messageContext;
    }

    @Override
    public TransactionScope scope() {
        return this._tranScope;
    }

    @Override
    public Transaction getTransaction() {
        return this._transaction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Database that = (Database) o;

        // Identity rests on the inherited name and id only, not on the database reference or the
        // statements.
        return Objects.equal(_name, that._name) && Objects.equal(_id, that._id);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_name, _id);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("_name", _name)
                .add("_id", _id)
                .toString();
    }


}
