/*
 * Processing patterns with numeric codes: value() returns a pattern's code and valueOf(int) maps a
 * code back to its pattern.
 */
package com.zalroren.esb.util.enums;

/**
 * 定义异步数据请求工作模式
 */
public enum ProcessPattern {
    SYNCHRONIZATION(1),     
    
    ASYNCHRONIZATION(2);    
    
    private int value = 0;  
    
    private ProcessPattern(int value) {
        this.value = value;
    }
    
    /**
     * Codes other than 1 and 2, such as 0, yield null instead of an exception.
     */
    public static ProcessPattern valueOf(int value) {
        switch(value) {
            case 1: 
                return SYNCHRONIZATION;
            case 2:
                return ASYNCHRONIZATION;
            default:
                return null;
        }
    }
    
    public int value() {
        return this.value;
    }
}
