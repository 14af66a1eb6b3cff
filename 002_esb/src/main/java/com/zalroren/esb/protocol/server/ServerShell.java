/*
 * Fills the ResSystem configuration with the sections a service node needs, then starts that node.
 * init writes the business domain, debug log, error log, system function and engine sections, and
 * sets up the message log. The addSocketIn and addJMSIn methods define the inbound endpoint and
 * store its key in "Business Domain" AppRegistryKey_1. addSocketOut and addJMSOut define outbound
 * endpoints. startNode reads that key back and runs a ShellServiceNode for it, so an inbound
 * endpoint must be added before startNode is called.
 */
package com.zalroren.esb.protocol.server;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.appserver.ShellServiceNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ServerShell {
    /**
     * The debug log switches files by size at 2000000, keeps aged files for 30 days, writes
     * "debug.log"-named files under workPath/logs, echoes to System.out and uses level 5.
     */
    private static void initDebugLog(String workPath)
    {
      ResSystem.getConfig().setProperty("Debugging Log", "Version", "2");
      ResSystem.getConfig().setProperty("Debugging Log", "SwitchSize", "2000000");
      ResSystem.getConfig().setProperty("Debugging Log", "RetentionDays", "30");
      ResSystem.getConfig().setProperty("Debugging Log", "KeepOpen", "Yes");
      ResSystem.getConfig().setProperty("Debugging Log", "Flush", "Yes");
      ResSystem.getConfig().setProperty("Debugging Log", "RetentionPolicy", "Aged");
      ResSystem.getConfig().setProperty("Debugging Log", "FilenameExtension", "log");
      ResSystem.getConfig().setProperty("Debugging Log", "Directory", workPath + "/logs");
      ResSystem.getConfig().setProperty("Debugging Log", "SwitchingPolicy", "Size");
      ResSystem.getConfig().setProperty("Debugging Log", "EchoSystemOut", "Yes");
      ResSystem.getConfig().setProperty("Debugging Log", "DebugLevel", "5");
      ResSystem.getConfig().setProperty("Debugging Log", "Filename", "debug");
    }
  
    private static void initErrorLog(String workPath)
    {
      // Same settings as the debug log apart from the "System" file name and having no DebugLevel;
      // both logs share the workPath/logs directory.
      ResSystem.getConfig().setProperty("Error Log", "Version", "2");
      ResSystem.getConfig().setProperty("Error Log", "SwitchSize", "2000000");
      ResSystem.getConfig().setProperty("Error Log", "RetentionDays", "30");
      ResSystem.getConfig().setProperty("Error Log", "KeepOpen", "Yes");
      ResSystem.getConfig().setProperty("Error Log", "Flush", "Yes");
      ResSystem.getConfig().setProperty("Error Log", "RetentionPolicy", "Aged");
      ResSystem.getConfig().setProperty("Error Log", "FilenameExtension", "log");
      ResSystem.getConfig().setProperty("Error Log", "Directory", workPath + "/logs");
      ResSystem.getConfig().setProperty("Error Log", "SwitchingPolicy", "Size");
      ResSystem.getConfig().setProperty("Error Log", "EchoSystemOut", "Yes");
      ResSystem.getConfig().setProperty("Error Log", "Filename", "System");
    }
  
    private static void initSystemFunctions()
    {
      // "MB" here matches the ServiceNodeType written in initBusinessDomain.
      ResSystem.getConfig().setProperty("System Functions", "DefaultMessageRoutingID", "MB");
      ResSystem.getConfig().setProperty("System Functions", "RunJAVAFinalizersOnExit", "Yes");
      ResSystem.getConfig().setProperty("System Functions", "UseExternalLibraryForTimestamps", "No");
    }
  
    private static void initEngineConfiguration()
    {
      ResSystem.getConfig().setProperty("EngineConfiguration", "INRIS", "Yes");
    }
  
    private static void initBusinessDomain()
    {
      // Registry nodes are set to "SoaDispatch", the node type is "MB", and the registry center is
      // turned off.
      ResSystem.getConfig().setProperty("Business Domain", "XMLRegistryNodes", "SoaDispatch");
      ResSystem.getConfig().setProperty("Business Domain", "ServiceNodeType", "MB");
      ResSystem.getConfig().setProperty("Business Domain", "UseRegistryCenter", "No");
    }
  
    /**
     * Defines the inbound socket endpoint under section key. Map values that are missing come back
     * as null and are written unchanged.
     */
    public static void addSocketIn(String key, Map<String, String> values)
    {
      String syPort = values.get("syPort");
      String asyPort = values.get("asyPort");
      String messageLengthSize = values.get("messageLengthSize");
      String messageLengthSizeIncluded = values.get("messageLengthSizeIncluded");
      // There is only one AppRegistryKey_1 slot, so a later addSocketIn or addJMSIn call replaces
      // the key that startNode will use.
      ResSystem.getConfig().setProperty("Business Domain", "AppRegistryKey_1", key);
      // The sync and async ports each get 5; for example, syPort "9001" and asyPort "9002" give
      // "9001,5,9002,5", and a missing port appears as "null".
      ResSystem.getConfig().setProperty(key, "BusinessTransactions", syPort + ",5," + asyPort + ",5");
      ResSystem.getConfig().setProperty(key, "PayloadType", "NBO,N");
      ResSystem.getConfig().setProperty(key, "TransportInUse", "SOCKET");
      ResSystem.getConfig().setProperty(key, "CloseConnectionAfterRequest", "Yes");
      ResSystem.getConfig().setProperty(key, "MessageLengthSize", messageLengthSize);
      ResSystem.getConfig().setProperty(key, "MessageLengthSizeIncluded", messageLengthSizeIncluded);
      // This flag goes into the shared "Server Connection" section, not the endpoint's own
      // section, so it applies beyond this key.
      ResSystem.getConfig().setProperty("Server Connection", "UsesCharacterHeader", "Yes");
      ResSystem.getConfig().setProperty(key, "Key1", key + ",Y,N,soaSock,N,/config/soafactoryconfig.xml,/config/soabfrb.xml");
      // Binds the key to SOAFlowMessageDispatchPolicy so the broker hands this endpoint's messages
      // to that class.
      ResSystem.getConfig().setProperty("MessageBroker Application Classes", "Class1", key + "," + getFlowMessageDispatchPolicyClass());
    }
  
    public static void addSocketOut(String key, Map<String, String> values)
    {
      // An existing section is left untouched, so the first addSocketOut for a key wins and later
      // values are ignored.
      Properties properties = ResSystem.getConfig().getSection(key);
      if (properties != null) {
        return;
      }
      ResSystem.getConfig().setProperty(key, "IPPort", values.get("IPPort"));
      ResSystem.getConfig().setProperty(key, "IPAddress", values.get("IPAddress"));
      ResSystem.getConfig().setProperty(key, "MessageLengthSize", values.get("MessageLengthSize"));
      ResSystem.getConfig().setProperty(key, "UsesCharacterHeader", values.get("UsesCharacterHeader"));
      ResSystem.getConfig().setProperty(key, "MessageLengthSizeIncluded", values.get("MessageLengthSizeIncluded"));
  
      ResSystem.getConfig().setProperty(key, "TimeOut", values.get("TimeOut"));
    }
  
    public static void addJMSIn(String key, Map<String, String> values)
    {
      // The "SoaClient" transport is cleared to an empty string before the inbound MQ settings are
      // written.
      ResSystem.getConfig().setProperty("SoaClient", "TransportInUse", "");
      // Every value passes through getMapValue, so a missing or empty entry is written as "" and
      // not as null.
      String qMgrType = getMapValue(values, "qMgrType");
      String qMgrHost = getMapValue(values, "qMgrHost");
      String qMgr = getMapValue(values, "qMgr");
      String qMgrPort = getMapValue(values, "qMgrPort");
      String qMgrChannelName = getMapValue(values, "qMgrChannelName");
      String qSendQName = getMapValue(values, "qSendQName");
      String qReceiveQName = getMapValue(values, "qReceiveQName");
      String qListenerUseDefaultSndQueue = getMapValue(values, "qListenerUseDefaultSndQueue");
      String qUseTopic = getMapValue(values, "qUseTopic");
      String qDurableSubscriber = getMapValue(values, "qDurableSubscriber");
      String qClientID = getMapValue(values, "qClientID");
      ResSystem.getConfig().setProperty("Business Domain", "AppRegistryKey_1", key);
      ResSystem.getConfig().setProperty(key, "qMgrType", qMgrType);
      ResSystem.getConfig().setProperty(key, "qMgrHost", qMgrHost);
      ResSystem.getConfig().setProperty(key, "qMgr", qMgr);
      ResSystem.getConfig().setProperty(key, "qMgrPort", qMgrPort);
      ResSystem.getConfig().setProperty(key, "qMgrChannelName", qMgrChannelName);
      ResSystem.getConfig().setProperty(key, "qSendQName", qSendQName);
      ResSystem.getConfig().setProperty(key, "qReceiveQName", qReceiveQName);
      ResSystem.getConfig().setProperty(key, "qListenerUseDefaultSndQueue", qListenerUseDefaultSndQueue);
      ResSystem.getConfig().setProperty(key, "qUseTopic", qUseTopic);
      ResSystem.getConfig().setProperty(key, "qDurableSubscriber", qDurableSubscriber);
      ResSystem.getConfig().setProperty(key, "qClientID", qClientID);
      ResSystem.getConfig().setProperty(key, "PayloadType", "NBO,N");
      ResSystem.getConfig().setProperty(key, "TransportInUse", "MQ");
      // The error queue goes into the shared "MQ ErrorQueue" section, so all JMS endpoints use it.
      ResSystem.getConfig().setProperty("MQ ErrorQueue", "qErrorQName", "SYSTEM.DEAD.LETTER.QUEUE");
      ResSystem.getConfig().setProperty(key, "Key1", key + ",Y,N,soaSock,N,/config/soafactoryconfig.xml,/config/soabfrb.xml");
      ResSystem.getConfig().setProperty("MessageBroker Application Classes", "Class1", key + "," + getFlowMessageDispatchPolicyClass());
      // The CCSID, transport type, JNDI and transaction settings are fixed here and cannot be set
      // from the map.
      ResSystem.getConfig().setProperty(key, "qCCSID", "1386");
      ResSystem.getConfig().setProperty(key, "qMgrTransportType", "1");
      ResSystem.getConfig().setProperty(key, "qUseJNDI", "No");
      ResSystem.getConfig().setProperty(key, "qTransact", "No");
      ResSystem.getConfig().setProperty(key, "qProperties", "TargetClient 1 Expiry 0 persistence 2 priority 5 ");
    }
  
    private static String getMapValue(Map<String, String> values, String key)
    {
      String value = values.get(key);
      // Any value that ESBUtils.isEmpty reports as empty is normalised to "".
      if (ESBUtils.isEmpty(value)) return "";
      return value;
    }
  
    /**
     * Creates an outbound JMS section by copying the template section's properties and then
     * setting its own queue names.
     */
    public static void addJMSOut(String templateID, String sectionName, String sendQName, String receiveName)
    {
      // An existing section is kept as it is, so repeat calls with the same sectionName change
      // nothing.
      Properties properties = ResSystem.getConfig().getSection(sectionName);
      if (properties != null) {
        return;
      }
      Properties templateProperties = ResSystem.getConfig().getSection(templateID);
      if (templateProperties != null) {
        // The template is copied first so that the two queue names written next replace the
        // template's values; with no template section, nothing is written.
        copySection(sectionName, templateProperties);
        ResSystem.getConfig().setProperty(sectionName, "qReceiveQName", receiveName);
        ResSystem.getConfig().setProperty(sectionName, "qSendQName", sendQName);
      }
    }
  
    private static void copySection(String section, Properties properties)
    {
      // Each value is cast to String, so a non-String value in the Properties throws
      // ClassCastException.
      Iterator iterator = properties.keySet().iterator();
      while (iterator.hasNext()) {
        String key = (String)iterator.next();
        ResSystem.getConfig().setProperty(section, key, (String)properties.get(key));
      }
    }
  
    /**
     * Unlike the template overload, this one never checks for an existing section and always
     * overwrites the key's queue settings.
     */
    public static void addJMSOut(String key, Map<String, String> values)
    {
      // The shared "SoaMqClient" section is rewritten on each call, so the queue manager from the
      // last call is the one that stays.
      initSoaMQClient(values);
      String qReceiveQName = values.get("qReceiveQName");
      String qSendQName = values.get("qSendQName");
      ResSystem.getConfig().setProperty(key, "qReceiveQName", qReceiveQName);
      ResSystem.getConfig().setProperty(key, "qSessions", "5");
      ResSystem.getConfig().setProperty(key, "qUseCorrelID", "No");
      ResSystem.getConfig().setProperty(key, "qReceivers", "5");
      ResSystem.getConfig().setProperty(key, "qUseMessageID", "Yes");
      ResSystem.getConfig().setProperty(key, "qProperties", "TargetClient 1 Expiry 0 persistence 2 priority 5 ");
      ResSystem.getConfig().setProperty(key, "qSendQName", qSendQName);
      // Only the timeout goes through getMapValue; the other map lookups here pass null when an
      // entry is missing.
      ResSystem.getConfig().setProperty(key, "qTimeout", getMapValue(values, "qTimeout"));
      ResSystem.getConfig().setProperty(key, "qUseTopic", values.get("qUseTopic"));
    }
  
    private static void initSoaMQClient(Map<String, String> values) {
      // Writes "No" for the flag that SOAFlowMessageDispatchPolicy.initializeSOAFactory reads
      // before it creates the SOA MQ connection.
      ResSystem.getConfig().setProperty("SoaMqClient", "InitializeMQTransport", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgrType", values.get("qMgrType"));
      ResSystem.getConfig().setProperty("SoaMqClient", "qUseSessionPooling", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qUseJNDI", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qEnableTracing", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgrHost", values.get("qMgrHost"));
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgrChannelName", values.get("qMgrChannelName"));
      ResSystem.getConfig().setProperty("SoaMqClient", "qTransact", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgr", values.get("qMgr"));
      ResSystem.getConfig().setProperty("SoaMqClient", "qUseReceiverPooling", "No");
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgrPort", values.get("qMgrPort"));
      ResSystem.getConfig().setProperty("SoaMqClient", "qUseSenderPooling", "Yes");
      ResSystem.getConfig().setProperty("SoaMqClient", "qMgrTransportType", "1");
      ResSystem.getConfig().setProperty("SoaMqClient", "qUseConnectionPooling", "No");
    }
  
    private static String getFlowMessageDispatchPolicyClass()
    {
      // The class is named as a string, so moving or renaming SOAFlowMessageDispatchPolicy means
      // changing this value too.
      return "com.zalroren.esb.protocol.server.SOAFlowMessageDispatchPolicy";
    }
  
    public static void startNode() {
      // The key defaults to "" when no inbound endpoint was added.
      String key = ResSystem.getConfig().getProperty("Business Domain", "AppRegistryKey_1", "");
      ShellServiceNode shell = new ShellServiceNode("", key);
  
      // The node runs on its own thread named "ServiceNode-" plus the key, and startNode returns
      // without waiting.
      Thread startThread = new Thread(shell, "ServiceNode-" + key);
      startThread.start();
    }
  
    public static void init(String workPath) {
      // The business domain and both log sections are written before
      // ResSystem.initializeMessageLog is called; the system function and engine sections follow
      // it.
      initBusinessDomain();
      initDebugLog(workPath);
      initErrorLog(workPath);
      ResSystem.initializeMessageLog();
      initSystemFunctions();
      initEngineConfiguration();
    }
}
