package com.zalroren.esb.message;

import com.zalroren.esb.protocol.Protocol;

import java.io.Serializable;
import java.util.Map;

/**
 * 消息协议
 * 与消息对应的协议
 */
public interface MessageProtocol extends Serializable, Cloneable {
    /**
     * 获取消息传输的协议
     * 比如HTTP、MAIL、FTP
     *
     * @return 协议名称
     */
    public Protocol getProtocol();

    /**
     * 获取消息协议属性值
     *
     * @param propertyName 属性名称
     * @return 属性值
     */
    public Object getProperty(String propertyName);

    /**
     * 获取消息协议属性
     *
     * @return 消息协议属性
     */
    public Map<String, Object> getProtocolProperties();

    /**
     * 克隆该实例
     *
     * @return 拷贝出来的对象实例
     */
    public MessageProtocol clone();
}
