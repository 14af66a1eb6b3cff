package com.zalroren.esb.util.enums;

/**
 * 数据请求及响应执行状态
 */
public enum ExecuteState {
    /**
     * Only FINISH marks normal completion; the other end states each record a distinct cause.
     */
    INITIALIZE,     //初始化
    START,          //开始执行
    FINISH,         //正常结束
    EXCEPTION,      //因异常错误结束
    ERROR,          //因处理错误结束
    FILTED,         //因被路由规则过滤而结束
    
    TIMEOUT;        //因请求耗时过长而结束
}
