/*
 * Stores message properties in three zones kept in enum order: writable variables, the protocol's
 * property map, and reserved values. Lookups search the zones in that order and return the first
 * non-null value, while writes, removals and listing touch only variables. The protocol zone has
 * no map until setProtocolProperties is called, and get throws before then.
 */
package com.zalroren.esb.message.inmsg;

import com.zalroren.esb.message.MessageProperties;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class GloryMessageProperties implements MessageProperties, Cloneable {
    private final EnumMap<PropertiesZone, Map<String, Object>> _properties;

    enum PropertiesZone {
        VARIABLES,
        PROTOCOL {
            @Override
            boolean isReadOnly() {
                return true;
            }
        },
        RESERVED;

        boolean isReadOnly() {
            return false;
        }
    }

    protected GloryMessageProperties() {
        _properties = new EnumMap<PropertiesZone, Map<String, Object>>(PropertiesZone.class);
        for (PropertiesZone propertiesZone : PropertiesZone.values()) {
            // The read-only protocol zone gets no map here; its map is supplied from outside.
            if (!propertiesZone.isReadOnly())
                _properties.put(propertiesZone, new HashMap<String, Object>());
        }
    }

    protected void setProtocolProperties(Map<String, Object> protocolProperties) {
        _properties.put(PropertiesZone.PROTOCOL, protocolProperties);
    }

    @Override
    public Object get(String propertyName) {
        Object value = null;
        for (PropertiesZone propertiesZone : PropertiesZone.values()) {
            value = _properties.get(propertiesZone).get(propertyName);
            // A null value is treated as missing, so the search goes on. For example, variable a=1
            // and protocol a=2 gives 1, and with no variable a it gives 2.
            if (value != null)
                break;
        }
        return value;
    }

    @Override
    public void set(String propertyName, Object value) {
        _properties.get(PropertiesZone.VARIABLES).put(propertyName, value);
    }

    @Override
    public void remove(String propertyName) {
        _properties.get(PropertiesZone.VARIABLES).remove(propertyName);
    }

    @Override
    public String[] getPropertiesList() {
        return _properties.get(PropertiesZone.VARIABLES).keySet().toArray(new String[0]);
    }

    @Override
    public GloryMessageProperties clone() {
        GloryMessageProperties messageProperties = new GloryMessageProperties();
        // The source's reserved values and variables become reserved in the copy: still readable,
        // not listed or removable, and hidden by new variables of the same name.
        Map<String, Object> reservedProperties = messageProperties._properties.get(PropertiesZone.RESERVED);
        reservedProperties.putAll(_properties.get(PropertiesZone.RESERVED));
        // Variables are added after reserved values, so on a shared name the source variable wins.
        // The protocol map is shared with the source, not copied.
        reservedProperties.putAll(_properties.get(PropertiesZone.VARIABLES));
        messageProperties.setProtocolProperties(_properties.get(PropertiesZone.PROTOCOL));
        return messageProperties;
    }
}
