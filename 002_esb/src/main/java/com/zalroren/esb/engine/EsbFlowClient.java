/*
 * Command-line launcher that boots the ESB runtime in the working directory and runs the flow file
 * given as the first argument. Optional application.ini settings are copied into the shared
 * ResSystem configuration first. Then the Jetty and message servers are registered, the flow is
 * deployed, the engine is started, and the flow is executed by the name that deployment returned.
 */
package com.zalroren.esb.engine;

import com.zalroren.base.collections.OperationProperties;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.protocol.server.ServerManager;
import com.zalroren.esb.protocol.server.ServerShell;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class EsbFlowClient
{
	public static void main(String[] args) throws Exception
	{
		String esbFlowPath = args[0];

		// Backslashes become forward slashes so the path joins cleanly with "/application.ini".
		String rootDir = System.getProperty("user.dir").replace("\\", "/");
		ServerShell.init(rootDir);	
		
		File iniFile = new File(rootDir + "/application.ini");
		// When the file is absent, no settings are copied and the message log is not initialized
		// here.
		if (iniFile.exists())
		{
			OperationProperties opProperty = new OperationProperties();
			opProperty.loadFromFile(iniFile.getPath());
			List<String> list = opProperty.getSectionList();
			for (int i = 0; i < list.size(); i++)
			{
				String sectionName = list.get(i);
				
				Properties secP = opProperty.getSection(sectionName);
				Iterator<Object> it = secP.keySet().iterator();
				while (it.hasNext())
				{
					String secItemName = it.next().toString();
					ResSystem.getConfig().setProperty(sectionName, secItemName, secP.getProperty(secItemName).toString());
				}
			}			
			
			//初始化log4j2配置
			ResSystem.initializeMessageLog();
		}

		EsbEngine engine = EsbEngine.engineInstance();
		ServerManager.registerJettyServer();
		ServerManager.registerMessageServer();		

		// executeFlow needs the name returned here, not the file path.
		String pgName = engine.deployESBFlow(esbFlowPath);
		// 启动引擎及资源
		engine.startEngine();
		// Execute Flow
		engine.executeFlow(pgName);
	}
}
