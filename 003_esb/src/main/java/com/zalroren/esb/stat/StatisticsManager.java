/*
 * Keeps one StatisticsTemplate per flow name for the whole process. registerFlow builds a template
 * from the flow's listener, taking the listener's ID and whether its protocol supports statistics.
 * statistics(name) returns that template or makes a default one. logOff drops a single name, and
 * destroy hands back every template and empties the map.
 */
package com.zalroren.esb.stat;

import com.google.common.collect.Lists;
import com.zalroren.esb.base.ListenerStatistics;
import com.zalroren.esb.flow.FlowConstruct;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.protocol.listener.Listener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding one StatisticsTemplate per flow name in a concurrent map.
 */
public class StatisticsManager {


    private static final StatisticsManager _manager = new StatisticsManager();

    private Map<String, StatisticsTemplate> _statisticsMap;

    private StatisticsManager() {
        _statisticsMap = new ConcurrentHashMap<String, StatisticsTemplate>();
    }

    public static StatisticsManager instance() {
        return _manager;
    }

    /**
     * Overwrites any template already held for the name, including a default made by statistics,
     * so instance data in the old template is no longer reached through the manager.
     */
    public void registerFlow(FlowConstruct flowConstruct) {
        Listener listener = flowConstruct.getListener();
        Protocol protocol = listener.getProtocol();
        String flowName = flowConstruct.getFlowName();
        StatisticsTemplate template = new StatisticsTemplate(flowName);
        template.setTemplateID(listener.getID());
        // When the protocol reports no support, the template still tracks instances but skips
        // aggregation.
        template.setSupportStatistics(protocol.supportStatistics());
        _statisticsMap.put(flowName, template);
    }

    /**
     * A later statistics call for this name creates a fresh default template.
     */
    public void logOff(String flowName) {
        _statisticsMap.remove(flowName);
    }

    /**
     * Creates a template on demand for unknown names; such templates have no ID and keep
     * statistics enabled. Synchronized, so one template is made for a name.
     */
    public synchronized StatisticsTemplate statistics(String flowName) {
        StatisticsTemplate template = _statisticsMap.get(flowName);
        if (template == null) {
            template = new StatisticsTemplate(flowName);
            _statisticsMap.put(flowName, template);
        }
        return template;
    }

    /**
     * Returns the live ListenerStatistics objects, not copies, in the map's iteration order.
     */
    public List<ListenerStatistics> getStatisticsListeners() {

        List<ListenerStatistics> listenerStatisticsList = Lists.newLinkedList();

        Iterator<Map.Entry<String, StatisticsTemplate>> iterator = _statisticsMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, StatisticsTemplate> entry = iterator.next();
            // Reads the template's protected field directly, which works because both classes
            // share a package.
            listenerStatisticsList.add(entry.getValue()._listenerStat);
        }
        return listenerStatisticsList;
    }

    public List<StatisticsTemplate> destroy() {

        List<StatisticsTemplate> statisticsTemplateList = Lists.newLinkedList();

        Iterator<Map.Entry<String, StatisticsTemplate>> iterator = _statisticsMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, StatisticsTemplate> entry = iterator.next();
            statisticsTemplateList.add(entry.getValue());
        }
        // The map is cleared only after copying, so the returned list still holds the templates it
        // dropped.
        _statisticsMap.clear();
        return statisticsTemplateList;
    }

}
