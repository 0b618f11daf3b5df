package com.ibm.portal.struts.portlet;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * Supplies the portlet objects a Struts servlet was created for, so that request
 * processors can reach the portlet environment.
 */
public interface PortletInfoSupplier {

    /**
     * @return the portlet config of the portlet running Struts
     */
    PortletConfig getPortletConfig();

    /**
     * @return the portlet context of the portlet application
     */
    PortletContext getPortletContext();
}
