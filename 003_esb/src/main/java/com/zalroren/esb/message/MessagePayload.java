package com.zalroren.esb.message;

import com.zalroren.esb.util.enums.PayloadType;

import java.io.Serializable;

/**
 * 消息负载
 */
public interface MessagePayload extends Serializable, Cloneable {
    /**
     * 初始化负载
     *
     * @param initValue 负载原始值
     */
    public void init(Object initValue);

    /**
     * 设置负载当前值
     *
     * @param value 负载值
     */
    public void set(Object value);

    /**
     * 获取负载当前值
     *
     * @return 负载值
     */
    public Object get();

    /**
     * 获取负载原始值
     *
     * @return 负载值
     */
    public Object getOriginal();

    /**
     * 获取负载类型
     *
     * @return 负载类型
     */
    public PayloadType type();

    /**
     * 克隆负载对象
     *
     * @return 负载对象
     */
    public MessagePayload clone();
}
