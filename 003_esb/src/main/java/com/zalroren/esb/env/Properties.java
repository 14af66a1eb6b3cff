/*
 * Holds the engine's path settings as an immutable map keyed by property name: built-in defaults
 * for the three EnvProperty paths, overlaid by the values read from Env.xml.
 */
package com.zalroren.esb.env;

import com.google.common.collect.ImmutableMap;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;

import java.util.HashMap;
import java.util.Map;

public class Properties {

    private final Map<String, String> _configurations;
    
    protected Properties(EngineWorkEnvironment environment, Map<String, String> extProperty) {
        Map<String, String> configurations = new HashMap<String, String>();
        // Defaults go in first and putAll runs after, so extProperty entries with the same key
        // win; ImmutableMap.copyOf then throws NullPointerException on any null key or value.
        initConfiguration(environment, configurations);
        configurations.putAll(extProperty);
        
        _configurations = ImmutableMap.copyOf(configurations);
    }
    
    public String getProperty(Property property) {
        // Keys are the enum constant names written by initConfiguration, so a name with no entry
        // yields null.
        return _configurations.get(property.toString());
    }
    
    private void initConfiguration(EngineWorkEnvironment environment, Map<String, String> configurations) {
        String BASE_REPOSITORY_PATH = ".deploy/adapter/repository/";
        String FLOWS_PATH = "flows/";
        String GLOBAL_CONFIGURATION_PATH = ".build/adapter/config/global.xml";

        // ESB anchors the paths under WorkPath, e.g. /srv/w gives /srv/w/repository/; RIS keeps
        // the relative defaults.
        if (environment.equals(EngineWorkEnvironment.ESB)) {
            String envPath = ResSystem.getConfig().getProperty("System Environment", "WorkPath");
            
            BASE_REPOSITORY_PATH = envPath + "/repository/";
            FLOWS_PATH = envPath + "/repository/flows/";
            GLOBAL_CONFIGURATION_PATH = envPath + "/config/global.xml";
        }
        
        configurations.put(EnvProperty.BASE_REPOSITORY_PATH.toString(), BASE_REPOSITORY_PATH);
        configurations.put(EnvProperty.FLOWS_PATH.toString(), FLOWS_PATH);
        configurations.put(EnvProperty.GLOBAL_CONFIGURATION_PATH.toString(), GLOBAL_CONFIGURATION_PATH);
    
    }

}
