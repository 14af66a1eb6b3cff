/*
 * Carries one message through a flow: a payload holder, a layered property store, a protocol
 * description, a two-key table of transaction objects, a flow context, and bookkeeping such as
 * IDs, encoding and temperature. The builder in this package uses the protected constructor and
 * setters to supply the payload, protocol and properties, and the payload and property methods
 * need these set first. clone copies the IDs and encoding and makes new payload, protocol and
 * property objects. The flow context and transaction table stay shared with the source.
 */
package com.zalroren.esb.message.inmsg;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.executor.ProcessorExecutor;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.MessagePayload;
import com.zalroren.esb.message.MessageProperties;
import com.zalroren.esb.message.MessageProtocol;
import com.zalroren.esb.util.enums.ExecuteState;
import com.zalroren.esb.util.enums.PayloadType;

public class GloryMessageContext implements MessageContext {
    private String _ID;
    private String _correlationID;
    private MessagePayload _payload;
    private MessageProperties _properties;
    private Object _exceptionMsg;
    private MessageProtocol _msgProtocol;
    private Table<String, String, Object> _transactions;
    private String _encoding;
    private Temperature.FreshTemperature _temperature;
    private FlowContext _flowContext;
    private ExecuteState _processedState;

    protected GloryMessageContext() {
        _ID = ESBUtils.generateID();
        // The correlation ID defaults to the message's own ID until setCorrelationID replaces it.
        _correlationID = _ID;
        _encoding = "GBK";
        _temperature = Temperature.FreshTemperature.NORMAL;
        _transactions = HashBasedTable.create();
    }

    @Override
    public String getMessageID() {
        return _ID;
    }

    @Override
    public void setPayload(Object payload) {
        // Delegates to the payload holder, which also recomputes the payload type; a null value is
        // stored as an empty string of type NULL.
        _payload.set(payload);
    }


    @Override
    public Object getPayload() {
        return _payload.get();
    }

    @Override
    public PayloadType getPayloadType() {
        return _payload.type();
    }

    @Override
    public Object getExceptions() {
        return _exceptionMsg;
    }

    @Override
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    @Override
    public String getEncoding() {
        return _encoding;
    }

    @Override
    public MessageProtocol getMessageProtocol() {
        return _msgProtocol;
    }

    @Override
    public Object getProperty(String propertyName) {
        // Lookups go through the property store, which checks variables before protocol and
        // reserved values.
        return _properties.get(propertyName);
    }

    @Override
    public void setProperty(String propertyName, Object propertyValue) {
        _properties.set(propertyName, propertyValue);
    }

    @Override
    public void removeProperty(String propertyName) {
        _properties.remove(propertyName);
    }

    @Override
    public MessageProperties getProperties() {
        return _properties;
    }

    @Override
    public void setExceptions(Object exceptionMessage) {
        this._exceptionMsg = exceptionMessage;
    }

    @Override
    public String getCorrelationID() {
        return _correlationID;
    }

    @Override
    public void setCorrelationID(String id) {
        _correlationID = id;
    }

    @Override
    public FlowContext getFlowContext() {
        return _flowContext;
    }

    @Override
    public void setFlowContext(FlowContext flowContext) {
        this._flowContext = flowContext;
    }

    @Override
    public ProcessorExecutor getMessageExecutor() {
        // Requires a flow context to have been set, otherwise this call throws.
        return _flowContext.getExecutor();
    }


    @Override
    public Object getTransactionObject(String transType, String transName) {
        return _transactions.get(transType, transName);
    }

    @Override
    public void addTransactionObject(String transType, String transName, Object transObj) {
        // Putting the same type and name again replaces the earlier object.
        _transactions.put(transType, transName, transObj);
    }

    @Override
    public Table<String, String, Object> getAllTransaction() {

        return _transactions;
    }

    @Override
    public GloryMessageContext clone() {
        // The constructor gives the copy a new ID, overwritten below with the source's message
        // ID, correlation ID and encoding.
        GloryMessageContext messageContext = new GloryMessageContext();
        messageContext._ID = this._ID;
        messageContext._correlationID = this._correlationID;
        messageContext._encoding = this._encoding;
        messageContext._payload = this._payload.clone();
        MessageProtocol messageProtocol = this._msgProtocol.clone();
        messageContext._msgProtocol = messageProtocol;
        // The flow context and the transaction table are shared, not copied, so transaction
        // objects added through the clone are visible through the source and the reverse.
        messageContext._flowContext = this._flowContext;
        messageContext._transactions = this._transactions;
        // Properties are rebuilt by the property store's clone, which folds the source's variables
        // into its reserved zone, so getPropertiesList on the copy starts empty.
        MessageProperties messageProperties = this._properties.clone();
        messageContext._properties = messageProperties;
        // Temperature, exceptions and processed state keep the constructor's values in the copy:
        // NORMAL temperature and null for the other two.
        return messageContext;
    }

    @Override
    public Temperature.FreshTemperature myTemperature() {
        return _temperature;
    }

    @Override
    public void setTemperature(Temperature.FreshTemperature temperature) {
        _temperature = temperature;
    }


    protected void setProtocol(MessageProtocol protocol) {
        _msgProtocol = protocol;
    }


    protected void setMessagePayload(MessagePayload payload) {
        _payload = payload;
    }


    protected void setMessageProperties(MessageProperties messageProperties) {
        _properties = messageProperties;
    }

    @Override
    public void setProcessedState(ExecuteState currentState) {
        _processedState = currentState;
    }
}
