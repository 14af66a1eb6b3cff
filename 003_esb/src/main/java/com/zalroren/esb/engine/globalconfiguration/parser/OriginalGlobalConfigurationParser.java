/*
 * Reads the global configuration XML file named by an environment property into a list of
 * OriginalGlobalConfiguration objects, using a StAX stream reader. Each global-element start
 * creates the current configuration, and its end appends that configuration to the result.
 * Property and property-collection elements push their name attributes onto a label path, and
 * propertyvalue texts collect until the closing property element stores them at that path. A
 * missing file yields an empty list, and any failure is recorded while the configurations parsed
 * so far are still returned.
 */
package com.zalroren.esb.engine.globalconfiguration.parser;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.env.EnvProperty;
import com.zalroren.esb.env.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The parser which can parse global configuration XML.
 * 
 */
public class OriginalGlobalConfigurationParser {
    // XML Definition
    private static final String GLOBAL_ELEMENT_LABEL = "global-element";
    private static final String PROPERTY_LABEL = "property";
    private static final String PROPERTY_VALUE_LABEL = "propertyvalue";
    private static final String PROPERTY_COLLECTION_LABEL = "property-collection";

    private File _configurationFilePath;

    /**
     * The path is fixed when the parser is built, and the file is opened only by
     * parseGlobalConfiguration.
     */
    public OriginalGlobalConfigurationParser() {
        String globalFilePath = Environment.properties().getProperty(
                EnvProperty.GLOBAL_CONFIGURATION_PATH);
        _configurationFilePath = new File(globalFilePath);
    }

    public ArrayList<OriginalGlobalConfiguration> parseGlobalConfiguration() {
        ArrayList<OriginalGlobalConfiguration> configurations = new ArrayList<OriginalGlobalConfiguration>();

        FileInputStream fis = null;
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entity resolution is switched off before any reader is created.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            if (_configurationFilePath == null) {
                return configurations;
            }
            if (!_configurationFilePath.exists()) {
                ESBUtils.logInfo("No Global Configurations exists.");
                return configurations;
            }
            fis = new FileInputStream(_configurationFilePath);

            XMLStreamReader reader = factory.createXMLStreamReader(fis);
            if (reader == null) {
                return configurations;
            }

            // Below are the temporary variable of the parsing
            ArrayList<String> labelPath = new ArrayList<String>();
            ArrayList<String> propertyValue = new ArrayList<String>();
            OriginalGlobalConfiguration currentConfiguration = null;

            while (reader.hasNext()) {
                int event = reader.next();
                // START_ELEMENT
                if (1 == event) {
                    String label = reader.getLocalName();
                    if (GLOBAL_ELEMENT_LABEL.equals(label)) {
                        String name = getAttributeValue(reader, "name");
                        String category = getAttributeValue(reader, "category");
                        // valueOf throws on a missing or unknown type, and the catch below then
                        // ends the whole parse.
                        ConfigurationType type = ConfigurationType.valueOf(getAttributeValue(reader,
                                "type"));
                        currentConfiguration = new OriginalGlobalConfiguration(name, category, type);
                    } else if (PROPERTY_LABEL.equals(label)) {
                        String name = getAttributeValue(reader, "name");
                        labelPath.add(name);
                    } else if (PROPERTY_VALUE_LABEL.equals(label)) {
                        // getElementText reads up to the matching end tag, so this element's
                        // END_ELEMENT is consumed here and never reaches the branch below.
                        String value = reader.getElementText();
                        propertyValue.add(value);
                    } else if (PROPERTY_COLLECTION_LABEL.equals(label)) {
                        String name = getAttributeValue(reader, "name");
                        labelPath.add(name);
                    }

                } else if (2 == event) { // END_ELEMENT
                    String label = reader.getLocalName();
                    if (PROPERTY_COLLECTION_LABEL.equals(label)) {
                        labelPath.remove(labelPath.size() - 1);
                    } else if (GLOBAL_ELEMENT_LABEL.equals(label)) {
                        // The same object stays current until the next global-element start
                        // replaces it.
                        configurations.add(currentConfiguration);
                    } else if (PROPERTY_LABEL.equals(label)) {
                        String[] pathes = new String[labelPath.size()];
                        labelPath.toArray(pathes);
                        Object value;
                        // A single value is stored as a String, while zero or several values
                        // become an Object[]. For example, propertyvalue texts "x" and "y" give
                        // ["x", "y"], and none gives an empty array.
                        if (propertyValue.size() == 1) {
                            value = propertyValue.get(0);
                        } else {
                            value = propertyValue.toArray();
                        }
                        // A property outside any global-element is dropped, but its path entry and
                        // values are still reset below.
                        if (null != currentConfiguration) {
                            currentConfiguration.putProperty(value, pathes);
                        }
                        // Only the property's own name is popped, so enclosing collection names
                        // stay on the path for sibling properties.
                        labelPath.remove(labelPath.size() - 1);
                        propertyValue.clear();
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            ESBUtils.recordException(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                ESBUtils.recordException(e);
            }
        }
        return configurations;
    }

    private String getAttributeValue(XMLStreamReader reader, String name) throws XMLStreamException {
        // The reader is first asked by namespace and name. When that returns null, every attribute
        // is scanned by local name and the first match's value is returned, or null if nothing
        // matches.
        String value = reader.getAttributeValue(XMLConstants.DEFAULT_NS_PREFIX, name);
        if (null == value) {
            int count = reader.getAttributeCount();
            for (int index = 0; index < count; index++) {
                if (reader.getAttributeLocalName(index).equals(name)) {
                    return reader.getAttributeValue(index);
                }
            }
        }
        return value;
    }

}
