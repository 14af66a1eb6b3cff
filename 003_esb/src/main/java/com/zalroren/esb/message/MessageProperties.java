package com.zalroren.esb.message;

import java.io.Serializable;

/**
 * 消息属性
 */
public interface MessageProperties extends Serializable, Cloneable {
    /**
     * 通过属性名称获取属性值
     *
     * @param propertyName 属性名称
     * @return 属性值
     */
    public Object get(String propertyName);

    /**
     * 设置属性值
     *
     * @param propertyName 属性名称
     * @param value        属性值
     */
    public void set(String propertyName, Object value);

    /**
     * 删除属性值
     *
     * @param propertyName 属性名称
     */
    public void remove(String propertyName);

    /**
     * Lists only the names set through set, not the protocol or reserved ones.
     */
    public String[] getPropertiesList();

    /**
     * 对消息属性进行克隆
     *
     * @return 拷贝后的消息属性实例
     */
    public MessageProperties clone();

}
