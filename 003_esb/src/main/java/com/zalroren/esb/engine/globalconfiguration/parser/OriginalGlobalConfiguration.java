/*
 * Holds one named, categorized configuration as a tree of nested string-keyed maps, where a
 * property is addressed by a path of keys. putProperty walks the path through buildWay, which
 * creates intermediate maps as needed, and stores the value under the last key. getProperty walks
 * it through findWay, which creates nothing and yields null as soon as a step is missing. Both
 * treat every key but the last as a map level and the last key as the leaf.
 */
package com.zalroren.esb.engine.globalconfiguration.parser;

import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;

import java.util.HashMap;

/**
 * The original global configuration.which extract from external XML.
 * 
 */
public class OriginalGlobalConfiguration {
    public String _name;
    public ConfigurationType _type;
    /**
     * Root of the property tree: each value is either a leaf object or a nested HashMap level.
     */
    public HashMap<String, Object> _configs = new HashMap<String, Object>();
    public String _category;

    public OriginalGlobalConfiguration(String name, String category, ConfigurationType type) {
        this._name = name;
        this._category = category;
        this._type = type;
    }

    /**
     * Example: putProperty("v", "a", "b") on an empty tree leaves _configs as {a={b=v}}. An empty
     * path stores nothing.
     */
    protected void putProperty(Object value, String... pathes) {
        if (pathes.length == 0) {
            return;
        }
        HashMap<String, Object> parentMap = buildWay(_configs, pathes, 0);
        parentMap.put(pathes[pathes.length - 1], value);
    }

    public Object getProperty(String... pathes) {
        if (pathes.length == 0) {
            return null;
        }
        HashMap<String, Object> parentMap = findWay(_configs, pathes, 0);
        if (null == parentMap) {
            return null;
        }
        return parentMap.get(pathes[pathes.length - 1]);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> buildWay(HashMap<String, Object> parentMap,
            String[] pathes, int index) {
        if (index == pathes.length - 1) {
            return parentMap;
        }
        Object wayObject = parentMap.get(pathes[index]);
        // A non-map value sitting where a level is needed is replaced by a fresh empty map, and
        // the old value is lost.
        if (null == wayObject || !(wayObject instanceof HashMap)) {
            wayObject = new HashMap<String, Object>();
            parentMap.put(pathes[index], wayObject);
        }
        if (wayObject instanceof HashMap) {
            wayObject = buildWay((HashMap<String, Object>) wayObject, pathes, index + 1);
            return (HashMap<String, Object>) wayObject;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> findWay(HashMap<String, Object> parentMap, String[] pathes,
            int index) {
        if (index == pathes.length - 1) {
            return parentMap;
        }
        Object wayObject = parentMap.get(pathes[index]);
        // Unlike buildWay, a missing or non-map step ends the lookup with null and leaves the tree
        // unchanged.
        if (null == wayObject || !(wayObject instanceof HashMap)) {
            return null;
        }
        if (wayObject instanceof HashMap) {
            wayObject = findWay((HashMap<String, Object>) wayObject, pathes, index + 1);
            if (null == wayObject || !(wayObject instanceof HashMap)) {
                return null;
            }
            return (HashMap<String, Object>) wayObject;
        }
        return null;
    }
}
