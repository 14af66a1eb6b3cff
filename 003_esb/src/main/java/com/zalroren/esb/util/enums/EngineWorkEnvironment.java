package com.zalroren.esb.util.enums;

/**
 * 引擎工作模型
 * 目前定义有风控工作模型，工作于风险核查系统
 */
public enum EngineWorkEnvironment {
    /**
     * Ordinal order matters if values are stored or compared by position.
     */
    RIS,        //风控工作模型
    ESB         //桥接工作模型
}
