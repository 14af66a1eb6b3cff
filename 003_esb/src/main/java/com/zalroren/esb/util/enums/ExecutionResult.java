package com.zalroren.esb.util.enums;

/**
 * 日志使用此标识消息处理结果
 */
public enum ExecutionResult {
    /**
     * INIT is the state before any result is known, not a success.
     */
    INIT,           //初始化
    SUCCESS,        //处理成功
    EXCEPTION,      //异常错误
    ERROR,          //处理错误
    
    TIMEOUT,        //处理超时
    FILTED;         //因被路由规则过滤而结束
}
