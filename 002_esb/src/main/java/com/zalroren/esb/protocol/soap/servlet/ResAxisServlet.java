/*
 * Runs an Axis2 servlet whose configuration context is built once and shared through the servlet
 * context. The context gets an extra inbound transport of the type and port given to the
 * constructor. init(ServletConfig) reuses a context already stored under CONFIGURATION_CONTEXT, or
 * builds and stores one through initConfigContext, then runs the inherited transport,
 * GET-processor and parameter setup on it. The no-argument init only forwards to it when a config
 * is present and setup has not yet run.
 */
package com.zalroren.esb.protocol.soap.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.deployment.WarBasedAxisConfigurator;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.description.TransportInDescription;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.transport.http.AxisServlet;
import org.apache.axis2.transport.http.AxisServletListener;

public class ResAxisServlet extends AxisServlet {
	
	private String transportType;
	
	private int port;
	
	/**
	 * Set at the start of init(ServletConfig), even if setup then fails, so the no-argument init
	 * never repeats it.
	 */
	private boolean initCalled = false;

	public ResAxisServlet(String type,int p)
	{
		this.transportType = type;
		this.port = p;
	}
	
	 public void init() throws ServletException {
         if ((this.servletConfig != null) && !initCalled) {
             init(this.servletConfig);
         }
     }



    public void init(ServletConfig config) throws ServletException {
        initCalled = true;
        try {
            this.servletConfig = config;

            ServletContext servletContext = this.servletConfig.getServletContext();
            this.configContext = (ConfigurationContext) servletContext
                    .getAttribute(CONFIGURATION_CONTEXT);
            // When another servlet has already stored a context, it is reused as is and this
            // servlet's transport type and port are not added to it.
            if (this.configContext == null) {
                this.configContext = initConfigContext(config);
                config.getServletContext().setAttribute(CONFIGURATION_CONTEXT,
                        this.configContext);
            }

            // Assigned before the inherited setup calls below, so they run against this servlet's
            // configuration.
            this.axisConfiguration = this.configContext.getAxisConfiguration();
            this.initTransports();
            this.initGetRequestProcessors(config);
            this.initParams();
        }  catch (Exception e) {
            throw new ServletException(e);
        }
    }

    protected ConfigurationContext initConfigContext(ServletConfig config) throws ServletException {
    	 try {
			ConfigurationContext configContext = ConfigurationContextFactory
			        .createConfigurationContext(new WarBasedAxisConfigurator(config));
			 AxisConfiguration configuration = configContext.getAxisConfiguration();
			    TransportInDescription description = new TransportInDescription(transportType);
			    AxisServletListener axisListener = new AxisServletListener();
			    axisListener.setPort(port);
			    description.setReceiver(axisListener);
			    // The port is stored both on the listener and as a string parameter on the
			    // transport description; for example, port 8080 becomes parameter "port" = "8080".
			    description.addParameter(new Parameter("port", port+""));
			    configuration.addTransportIn(description);


			    configContext.setProperty("ContainerManaged", "true");

			    return configContext;
		} catch (Exception e) {
			throw new ServletException(e);
		}

     }
}
