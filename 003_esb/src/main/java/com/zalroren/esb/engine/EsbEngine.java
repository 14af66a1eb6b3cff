package com.zalroren.esb.engine;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.globalconfiguration.GlobalConfigurationManager;
import com.zalroren.esb.engine.hotdeploy.HotDeployManager;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.flow.AbstractFlowConstruct;
import com.zalroren.esb.flow.FlowGroup;
import com.zalroren.esb.parser.SmartParser;
import com.zalroren.esb.protocol.common.AwesomeDispatcher;
import com.zalroren.esb.protocol.listener.ListenerPub;
import com.zalroren.esb.stat.StatisticsManager;
import com.zalroren.esb.util.enums.ProcessPattern;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * EsbEngine, load ESB flow definition, run ESB flow
 */
public class EsbEngine extends Thread{

	/**
	 * This is a single eager instance, so configuration is read and hot deploy may start when the
	 * class loads.
	 */
	private static EsbEngine _engine = new EsbEngine();
	/**
	 * flow groups are group ESB flows into different groups, keyed by group id.
	 *
	 */
	private Map<String, FlowGroup> _flowGroups;
	/**
	 * Global configuration manager, supervise some global object such as GlobalEndpoint, GlobalTransformer
	 */
	private GlobalConfigurationManager _globalManager;
	
	private ProcessPattern _processPattern;
	/**
	 * 是否可监控
	 */
	private boolean _monitor;
	/**
	 * 是否热部署
	 */
	private boolean _supportHotdeploy;
	/**
	 * Hotdeploy flow manager
	 */
	private HotDeployManager _hotDeployManager;
	/**
	 * HUD statistics manager
	 */
	private StatisticsManager _statisticsManager;
	/**
	 * isStart
	 */
	private volatile boolean _isStart = false;
	
	/**
	 * Configuration must be read first, because initialize passes _processPattern to the
	 * dispatcher.
	 */
	private EsbEngine(){
		initEngineConfiguration();
		initialize();
	}
	
	private void initialize(){
		_globalManager = new GlobalConfigurationManager();
		_flowGroups = new HashMap<String, FlowGroup>();
		_statisticsManager = StatisticsManager.instance();
		AwesomeDispatcher.getDispatcher().setProcessPattern(_processPattern);
	}
	
	private void initEngineConfiguration() {
		ESBUtils.logInfo("Initializing engine properties... ");
		// Created before any setting is read because deployESBFlow and engineDestroy always use
		// it.
		_hotDeployManager = new HotDeployManager();
		try {
			_monitor = ResSystem.getConfig().getBooleanProperty("EngineConfiguration", "MONITOR", true);
			ESBUtils.logInfo("Is monitor enabled : " + _monitor);
			String sp = ResSystem.getConfig().getProperty("EngineConfiguration", "PROCESSPATTERN", "SYNCHRONIZATION");
			// valueOf throws on an unknown name, which falls into the catch and resets the
			// defaults.
			_processPattern = ProcessPattern.valueOf(sp);
			ESBUtils.logInfo("The process pattern of engine : " + _processPattern);
			
			_supportHotdeploy = ResSystem.getConfig().getBooleanProperty("EngineConfiguration", "HOTDEPLOY", false);
			ESBUtils.logInfo("Is hot-deploy enabled : " + _supportHotdeploy);
			
			int hotDeployInterval = ResSystem.getConfig().getIntegerProperty("EngineConfiguration", "HOTDEPLOYINTERVAL", 20);
			if(true == _supportHotdeploy){
				_hotDeployManager.startHotDeploy(hotDeployInterval);
				ESBUtils.logInfo("Hot deploy detective interval: " + hotDeployInterval);
			}
		} catch (Exception e) {
			ESBUtils.recordException(e);
			_monitor = false;
			_processPattern = ProcessPattern.SYNCHRONIZATION;
			_supportHotdeploy = false;
		}
	}
	
	public static EsbEngine engineInstance() {
		return _engine;
	}
	
	/**
	 * Get the global configuration manager object
	 * @return global configuration
	 */
	public GlobalConfigurationManager getGlobalConfigurations(){
		return _globalManager;
	}
	
	public StatisticsManager getStatisticsManager(){
		return _statisticsManager;
	}
	
	/**
     * The entrance of engine, deploys a flow definition file or every xml file of a directory, then runs them.
     * @param configurationFilePath
     * @param enableTimeout
     */
    public void executeESBFlows(String configurationFilePath, boolean enableTimeout) {
		ESBUtils.logInfo("Engine starts to deploy flows.");
		File flowFile = new File(configurationFilePath);
		if (!flowFile.exists()) {
			ESBUtils.logWarn("No flows exist!");
			return;
		}
		if (flowFile.isDirectory()) {
			File []files = flowFile.listFiles();
			// listFiles returns null if the directory cannot be read.
			if (files.length == 0) {
				return;
			}
			ArrayList<String> aGroupIDs = new ArrayList<String>();
			for (File f : files) {
				// Only files ending in .xml are deployed, and subdirectories are skipped.
				if (f.getName().endsWith(".xml")) {
					// deploy flow group and run
					String gid = deployESBFlow(f.getAbsolutePath());
					if (gid != null) {
						aGroupIDs.add(gid);
					}
				}
			}
			// Every group is deployed before any runs, each with the given timeout flag.
			for (String gpid : aGroupIDs) {
				executeFlow(gpid, enableTimeout);
				
			}
		} else {
			String gid = deployESBFlow(configurationFilePath);
			// A failed parse gives a null id, and executeFlow then does nothing.
			executeFlow(gid ,enableTimeout);
		}
	}

    /**
     * @param configurationFilePath
     */
	public void executeESBFlows(String configurationFilePath) {
		executeESBFlows(configurationFilePath, true);
	}
    
    
    /**
     * 
     * @param configurationFilePath
     * @return the id of the deployed flow group, or null if parsing failed
     */
    public String deployESBFlow(String configurationFilePath) {
    	ESBUtils.logInfo("Engine starts to deploy flow file " + configurationFilePath);
    	SmartParser smartParser = SmartParser.getSmartParser();
        FlowGroup flowGroup = smartParser.parseFlowDefinition(configurationFilePath);
        if (flowGroup == null) {
        	return null;
        }
        // A group with the same id replaces the earlier one in the map.
        String groupID = flowGroup.getID();
        // add a global group
        _flowGroups.put(groupID, flowGroup);
        // region initialize flows
        for (AbstractFlowConstruct flow : flowGroup.getFlowList()) {
            ESBUtils.logInfo("Initializing flow " + flow.getFlowName());
            _statisticsManager.registerFlow(flow);
            flow.getStatistics().setEnabled(_monitor);
            ListenerPub.registry().registerListener(flow.getListener());
        }
        _hotDeployManager.setGroupPath(configurationFilePath, groupID);
        return groupID;
    }
    
    
    /**
     * 
     * @param newFlowFilePath
     * @return the deployed flow group, or null if parsing failed
     */
    public FlowGroup deployHotESBFlow(String newFlowFilePath) {
    	ESBUtils.logInfo("Engine starts to hot deploy flow file " + newFlowFilePath);
    	SmartParser smartParser = SmartParser.getSmartParser();
        FlowGroup flowGroup = smartParser.parseFlowDefinition(newFlowFilePath);
        if (flowGroup == null) {
        	return null;
        }
        String groupID = flowGroup.getID();
        // add a global group
        _flowGroups.put(groupID, flowGroup);
        // region initialize flows
        for (AbstractFlowConstruct flow : flowGroup.getFlowList()) {
            ESBUtils.logInfo("Initializing flow " + flow.getFlowName());
            _statisticsManager.registerFlow(flow);
            flow.getStatistics().setEnabled(_monitor);
            // Hot-deployed flows are marked HOT, and their listeners registered as on a plain
            // deployment.
            flow.setTemperature(Temperature.FreshTemperature.HOT);
            ListenerPub.registry().registerListener(flow.getListener());
        }
        _hotDeployManager.setGroupPath(newFlowFilePath, groupID);
        return flowGroup;
    }
	
    
    /***
     * Run flow group. default enable timeout.
     * @param groupID FlowGroup id
     */
    public void executeFlow(String groupID){
    	executeFlow(groupID, true);
    }
    
    
    /**
     * Run flow group.
     * @param groupID
     * @param enableTimeout
     */
    public void executeFlow(String groupID, boolean enableTimeout) {
        FlowGroup flowGroup = _flowGroups.get(groupID);
        if (flowGroup == null) {
            return;
        }
        for (AbstractFlowConstruct flowConstruct : flowGroup.getFlowList()) {
	        if (!enableTimeout) {
	            // Disabling the timeout means setting a very long timeout, 999999 milliseconds,
	            // about 16.7 minutes.
	            flowConstruct.setTimeout(999999L);
	        }
	        flowConstruct.executeFlow();
        }
    }
    
    
    /**
     * Get flow by group id.
     * @param groupID
     * @return the flow group, or null if absent
     */
    public FlowGroup getFlowGroup(String groupID) {
    	return _flowGroups.get(groupID);
    }
    
    
    /**
     * remove a flow group : statistics manager deregister
     * @param groupID
     */
    public void removeFlowGroup(String groupID) {
    	FlowGroup flowGroup = _flowGroups.get(groupID);
        if (flowGroup == null) {
            return;
        }
        for (AbstractFlowConstruct flow : flowGroup.getFlowList()) {
            // Statistics are removed by flow name, but the flows are not stopped.
            _statisticsManager.logOff(flow.getFlowName());
        }
        _flowGroups.remove(groupID);
    }
    
    /**
     * Each flow is stopped before it is destroyed. Shared services shut down only after every flow
     * is down.
     */
    private synchronized void engineDestroy() {
    	ESBUtils.logInfo("Destroy engine.");
    	// stop all flows
    	Iterator<Map.Entry<String, FlowGroup>> its = _flowGroups.entrySet().iterator();
    	while(its.hasNext()){
			Map.Entry<String, FlowGroup> ent = its.next();	
			FlowGroup group = ent.getValue();
    		List<AbstractFlowConstruct> flowList = group.getFlowList();
	    	for(AbstractFlowConstruct aflow : flowList){
	    		aflow.stopFlow();
	    		aflow.destroy();
	    	}
    	}
    	
    	_flowGroups.clear();
    	_hotDeployManager.stopHotDeploy();
    	_statisticsManager.destroy();
    	AwesomeDispatcher.getDispatcher().stopListening();
	}
    
	public void startEngine() {
		// Guards against starting the thread twice, which would throw IllegalThreadStateException.
		// This check is not atomic.
		if (!_isStart) {
			_isStart = true;
		    start();
		}
	}
	
	@Override
	public void run() {
		try {
			// The thread only polls the flag each second and destroys the engine once the flag is
			// cleared.
			while(_isStart) {
				sleep(1000);
			}
		} catch (Exception e) {
			ESBUtils.recordException(e);
		}
		// Destroy engine
        engineDestroy();
	}
	
	
	public void stopEngine() {
		// Clearing the flag also makes run() call engineDestroy; the two calls run one after the
		// other, and the second finds no flows left.
		_isStart = false;
		// Destroy engine
        engineDestroy();
	}
	
}
