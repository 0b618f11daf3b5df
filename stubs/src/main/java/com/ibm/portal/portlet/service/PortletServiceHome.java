// Stands in for the portal's portlet service API: the home through which a portlet service is
// found (bound in JNDI under "portletservice/<service interface name>").
package com.ibm.portal.portlet.service;

/**
 * The JNDI entry of a portlet service; gives the service's implementation.
 */
public interface PortletServiceHome
{
    /**
     * @param service the service interface
     * @return the implementation of that interface, or null when this home offers none
     */
    Object getPortletService(Class service);
}
