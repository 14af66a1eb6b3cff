package com.zalroren.esb.message;

import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.executor.ProcessorExecutor;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.util.enums.ExecuteState;
import com.zalroren.esb.util.enums.PayloadType;

/**
 * 消息上下文
 */
public interface MessageContext extends Temperature, Cloneable, MessageTransaction {
    /**
     * 获取消息全局ID
     *
     * @return 消息全局ID
     */
    public String getMessageID();

    /**
     * 获取消息关联ID
     *
     * @return 消息关联ID
     */
    public String getCorrelationID();

    /**
     * 设置消息关联ID
     *
     * @param id 消息关联ID
     */
    public void setCorrelationID(String id);

    /**
     * 设置消息原始负载
     *
     * @param payload 消息原始负载
     */
    public void setPayload(Object payload);

    /**
     * 获取消息负载
     *
     * @return 消息负载类型
     */
    public Object getPayload();

    /**
     * Type as last classified by the payload; an empty string reports NULL.
     */
    public PayloadType getPayloadType();

    public Object getExceptions();

    public void setExceptions(Object exceptions);

    /**
     * 获取消息协议
     *
     * @return 消息协议
     */
    public MessageProtocol getMessageProtocol();

    /**
     * Null until setFlowContext is called.
     */
    public FlowContext getFlowContext();

    /**
     * Delegates to the flow context, so it fails if no flow context has been set.
     */
    public ProcessorExecutor getMessageExecutor();

    /**
     * 获取属性
     *
     * @param propertyName 属性键
     * @return 属性值
     */
    public Object getProperty(String propertyName);

    /**
     * 配置属性
     *
     * @param propertyName  属性名称
     * @param propertyValue 属性值
     */
    public void setProperty(String propertyName, Object propertyValue);

    /**
     * 删除属性
     *
     * @param propertyName 属性名称
     */
    public void removeProperty(String propertyName);

    /**
     * Lookups search variables, then protocol values, then reserved values.
     */
    public MessageProperties getProperties();

    /**
     * 设置消息编码
     *
     * @param encoding 编码
     */
    public void setEncoding(String encoding);

    /**
     * 获取消息编码
     *
     * @return 消息编码
     */
    public String getEncoding();

    /**
     * 克隆消息
     *
     * @return 消息实例
     */
    public MessageContext clone();

    public void setFlowContext(FlowContext flowContext);

    public void setProcessedState(ExecuteState state);
}
