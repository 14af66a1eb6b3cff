package com.zalroren.esb.util.enums;

public enum PayloadType {
    /**
     * NULL marks an empty payload, which is separate from UNKNOWN, an unrecognised type.
     */
    UNKNOWN,    //未知
    OMELEMENT,  //SOAP节点
    JAXB,       //JAVA对象
    STRING,     //String
    NULL,       //空超载对象
    BYTEARRAY,   //Byte
    INPUTSTREAM;//流类型
}
