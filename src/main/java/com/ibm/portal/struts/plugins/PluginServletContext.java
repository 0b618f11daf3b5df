package com.ibm.portal.struts.plugins;

import org.apache.struts.action.ActionServlet;

/**
 * Objects that Struts plug-ins register for the whole application: attributes of the action
 * servlet's servlet context.
 */
public class PluginServletContext
{
    /**
     * @return the object registered under the key, or null
     */
    public static Object getPluginObject(ActionServlet servlet, String key)
    {
        return servlet.getServletContext().getAttribute(key);
    }

    public static void storePluginObject(ActionServlet servlet, String key, Object object)
    {
        servlet.getServletContext().setAttribute(key, object);
    }

    /**
     * Removes the object registered under the key; does nothing for a null servlet.
     */
    public static void removePluginObject(ActionServlet servlet, String key)
    {
        if (servlet != null)
        {
            servlet.getServletContext().removeAttribute(key);
        }
    }
}
