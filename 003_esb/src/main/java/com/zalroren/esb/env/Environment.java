/*
 * Builds the engine environment once, when the class is first initialized, and serves it through
 * static accessors. The constructor picks RIS or ESB from the INRIS flag, then EnvInitializer
 * reads Env.xml from this package in a fixed order: properties, then protocols, then resources,
 * which need the repository path from the properties. All state lives in the single eager
 * instance, so every accessor returns what that one run produced.
 */
package com.zalroren.esb.env;

import com.google.common.collect.Maps;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class Environment {

    /**
     * Created during class initialization, so the first static accessor call triggers the whole
     * Env.xml load.
     */
    private final static Environment _environmentConfiguration = new Environment();
    
    private final EngineWorkEnvironment _environment;
    
    private Properties _properties;
    
    private Resources _resources;
    
    private Protocols _protocols;
    
    private Environment() {
        // The flag defaults to false, so a missing INRIS setting selects ESB.
        Boolean environmentInRIS = getEngineWorkEnvironment();
        if (environmentInRIS) {
            _environment = EngineWorkEnvironment.RIS;
        } else {
            _environment = EngineWorkEnvironment.ESB;
        }
        
        EnvInitializer initializer = new EnvInitializer();
        // A failure is only logged and recorded, not rethrown; any of _properties, _protocols and
        // _resources not yet assigned stays null, and its accessor returns null.
        try {
            initializer.initialize(_environment);
        } catch (Exception e) {
            ESBUtils.logError("Initialize engine environment failed.");
            ESBUtils.recordException(e);
        }
    }
    
    public static Properties properties() {
        return _environmentConfiguration._properties;
    }
    
    public static EngineWorkEnvironment environment() {
        return _environmentConfiguration._environment;
    }
    
    public static Resources resources() {
        return _environmentConfiguration._resources;
    }
    
    public static Protocols protocols() {
        return _environmentConfiguration._protocols;
    }
    
    private Boolean getEngineWorkEnvironment() {
        return ResSystem.getConfig().getBooleanProperty("EngineConfiguration", "INRIS", false);
    }
    
    /**
     * Inner (non-static) class so it can assign the enclosing instance's fields directly; its
     * steps must run in the order initialize calls them.
     */
    private class EnvInitializer {
        
        private static final String LABEL_PROPERTIES = "Properties";
        private static final String LABEL_PROTOCOLS = "Protocols";
        private static final String LABEL_PROPERTY = "property";
        private static final String LABEL_RIS = "RIS";
        private static final String LABEL_ESB = "ESB";
        
        private static final String ATTRIBUTE_NAME = "name";
        
        public void initialize(EngineWorkEnvironment environment) throws Exception {
            // A relative name resolves against this class's package, so Env.xml must sit beside
            // these classes on the classpath.
            InputStream is = getClass().getResourceAsStream("Env.xml");
            OMElement envElement = new StAXOMBuilder(is).getDocumentElement();

            OMElement propertiesElement = XMLUtils.getChild(envElement, LABEL_PROPERTIES);
            initializeProperties(environment, propertiesElement);
            
            OMElement protocolsElement = XMLUtils.getChild(envElement, LABEL_PROTOCOLS);
            initializeProtocols(protocolsElement);
            
            initializeResources();
            
            is.close();
        }
        
        @SuppressWarnings("unchecked")
        private void initializeProperties(EngineWorkEnvironment environment, OMElement propertiesElement) {
            Map<String, String> configurations = Maps.newHashMap();

            // Each property element carries a name attribute plus RIS and ESB children; only the
            // child for the current environment is read.
            Iterator<OMElement> iterator = propertiesElement.getChildrenWithLocalName(LABEL_PROPERTY);
            String envPath = ResSystem.getConfig().getProperty("System Environment", "WorkPath");
            while (iterator.hasNext()) {
                OMElement property = iterator.next();
                String propertyName = XMLUtils.getAttributeValue(property, ATTRIBUTE_NAME);
                String propertyValue = null;
                // RIS text is used as written; ESB text is appended to WorkPath with no separator,
                // e.g. WorkPath /opt/esb and text /repository/ give /opt/esb/repository/.
                if (environment.equals(EngineWorkEnvironment.RIS)) {
                    OMElement ris = XMLUtils.getChild(property, LABEL_RIS);
                    propertyValue = ris.getText();
                } else {
                    OMElement esb = XMLUtils.getChild(property, LABEL_ESB);
                    propertyValue = envPath + esb.getText();
                }
                configurations.put(propertyName, propertyValue);
            }
            
            // These entries are layered over the built-in defaults, so an Env.xml property named
            // like an EnvProperty constant replaces its default.
            _properties = new Properties(environment, configurations);
            
            // Checked only when assertions are enabled. Env.xml holds a property for each
            // EnvProperty constant, besides the ExtProperty ones.
            assert EnvProperty.values().length <= configurations.size();
        }
        
        @SuppressWarnings("unchecked")
        private void initializeProtocols(OMElement protocolsElement) throws ClassNotFoundException, IllegalAccessException, InstantiationException {        
            List<ProtocolDetail> protocolDetails = new LinkedList<ProtocolDetail>();
            // Each child of Protocols is one protocol; its protocolType, protocolClass and
            // listenerClass children fill a ProtocolDetail, other names are ignored and a repeated
            // one keeps the last text.
            Iterator<OMElement> protocolIter = protocolsElement.getChildElements();
            while (protocolIter.hasNext()) {
                ProtocolDetail detail = new ProtocolDetail();
                
                OMElement protocolElement = protocolIter.next();
                Iterator<OMElement> detailIter = protocolElement.getChildElements();
                while (detailIter.hasNext()) {
                    OMElement detailElement = detailIter.next();
                    String localName = detailElement.getLocalName();
                    String detailValue = detailElement.getText();
                    
                    if (localName.equals("protocolType")) {
                        detail.name = detailValue;
                    } else if (localName.equals("protocolClass")) {
                        detail.protocolClassName = detailValue;
                    } else if (localName.equals("listenerClass")) {
                        detail.listenerName = detailValue;
                    }
                }
                
                protocolDetails.add(detail);
            }
            
            Map<String, Protocol> protocolMap = new HashMap<String, Protocol>();
            Map<Protocol, String> listenerMap = new HashMap<Protocol, String>();
            // Classes load only after all elements are parsed; each needs an accessible
            // no-argument constructor and must implement Protocol, or newInstance or the cast
            // throws and initialization stops.
            for (ProtocolDetail detail : protocolDetails) {
                Class protocolClass = ESBUtils.loadClass(detail.protocolClassName);
                Protocol protocol = (Protocol) protocolClass.newInstance();
                // The same instance goes into both maps, so a type name and the listener entry
                // refer to one object.
                protocolMap.put(detail.name, protocol);
                listenerMap.put(protocol, detail.listenerName);
            }
            
            _protocols = new Protocols(protocolMap, listenerMap);
        }
        
        private void initializeResources() {
            // Reads _properties, so this must follow initializeProperties.
            _resources = new Resources(_properties.getProperty(EnvProperty.BASE_REPOSITORY_PATH));
        }
        
        /**
         * Holds one protocol's raw strings between parsing and class loading; a missing child
         * leaves its field null.
         */
        private class ProtocolDetail {
            protected String name;
            protected String listenerName;
            protected String protocolClassName; 
        }
    }

}
