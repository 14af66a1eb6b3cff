/*
 * Times each flow instance in three phases and feeds the result to one shared ListenerStatistics.
 * For each instance ID, calls must come in order: receiveMessage, startFlowExecution,
 * finishFlowExecution, then responseMessage. The last three look the ID up and need receiveMessage
 * to have stored it. Each phase field first holds a start stamp and is then replaced by the
 * elapsed time. responseMessage reports the record and removes it.
 */
package com.zalroren.esb.stat;

import com.zalroren.esb.base.ListenerStatistics;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 将统计部分实现 多线程
 *
 */
public class StatisticsTemplate {

    protected ListenerStatistics _listenerStat;

    protected String _flowName;

    protected String _templateID;

    protected Map<String, InstanceStatistics> _instanceStat;

    protected boolean _supportStatistics;

    protected StatisticsTemplate(String flowName) {
        _listenerStat = new ListenerStatistics();
        this._flowName = flowName;
        this._listenerStat.setStatsName(this._flowName);
        this._supportStatistics = true;
        this._instanceStat = new ConcurrentHashMap<String, StatisticsTemplate.InstanceStatistics>();
    }

    protected void setTemplateID(String id) {
        this._templateID = id;
    }

    protected void setSupportStatistics(boolean isSupport) {
        this._supportStatistics = isSupport;
    }

    public void receiveMessage(String instanceID) {
        // A repeated instance ID replaces the earlier record and loses its timings.
        InstanceStatistics instanceStatistics = new InstanceStatistics();
        instanceStatistics.preHandleTime = currentTime();
        _instanceStat.put(instanceID, instanceStatistics);
    }

    public void startFlowExecution(String instanceID) {
        InstanceStatistics instanceStatistics = _instanceStat.get(instanceID);
        // Received at 1000 and started at 1004, preHandleTime becomes 4 and flowExecutedTime holds
        // 1004.
        instanceStatistics.preHandleTime = currentTime() - instanceStatistics.preHandleTime;
        instanceStatistics.flowExecutedTime = currentTime();
    }

    public void finishFlowExecution(String instanceID, ExecuteState executeState) {
        InstanceStatistics instanceStatistics = _instanceStat.get(instanceID);
        // Finished at 1010 after starting at 1004, flowExecutedTime becomes 6.
        instanceStatistics.flowExecutedTime = currentTime() - instanceStatistics.flowExecutedTime;
        instanceStatistics.afterHandleTime = currentTime();
        instanceStatistics.executeState = executeState;
    }

    public void responseMessage(String instanceID) {
        InstanceStatistics instanceStatistics = _instanceStat.get(instanceID);
        instanceStatistics.afterHandleTime = currentTime() - instanceStatistics.afterHandleTime;
        doStatistics(instanceStatistics);
        // The record is removed even when statistics are unsupported, so the map does not keep
        // finished instances.
        _instanceStat.remove(instanceID);
    }

    private void doStatistics(InstanceStatistics instanceStatistics) {
        if (this._supportStatistics == true) {
            // Only slots 0 to 2 are filled; slots 3 to 5 stay zero.
            long[] times = new long[6];
            times[0] = instanceStatistics.preHandleTime;
            times[1] = instanceStatistics.flowExecutedTime;
            times[2] = instanceStatistics.afterHandleTime;
            // Success is reported only for FINISH; an instance that was never finished keeps
            // INITIALIZE and counts as not successful.
            this._listenerStat.endTiming(_templateID, times, instanceStatistics.executeState.equals(ExecuteState.FINISH));
        }
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private class InstanceStatistics {
        protected long preHandleTime = 0;
        protected long flowExecutedTime = 0;
        protected long afterHandleTime = 0;
        protected ExecuteState executeState = ExecuteState.INITIALIZE;
    }
}
