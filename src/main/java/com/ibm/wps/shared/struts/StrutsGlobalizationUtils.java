package com.ibm.wps.shared.struts;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;

/**
 * Gives the locale a portlet request is to be served in and the resource bundles for it.
 */
public class StrutsGlobalizationUtils
{
    /**
     * @return the localized context of the request
     */
    public static LocalizedContext getLocalizedContext(PortletRequest request)
    {
        return new LocalizedContext(request);
    }

    /**
     * The locale of one request and the resource bundles in that locale.
     */
    public static class LocalizedContext
    {
        private final PortletRequest m_request;

        LocalizedContext(PortletRequest request)
        {
            m_request = request;
        }

        /**
         * The portal names the locales it accepts content in for this request, in decreasing
         * order of preference, and it chooses them among the locales the portlet supports
         * (portlet.xml supported-locale). The first of them is the preferred supported locale.
         *
         * @return the preferred supported locale, or null when the request names none
         */
        public Locale getPreferredSupportedLocale()
        {
            return m_request.getLocale();
        }

        /**
         * @return the bundle of that name for the preferred supported locale (the default locale
         *         when there is none)
         * @throws java.util.MissingResourceException when no bundle of that name exists
         */
        public ResourceBundle getResourceBundle(String baseName)
        {
            Locale locale = getPreferredSupportedLocale();
            if (locale == null)
            {
                locale = Locale.getDefault();
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
            {
                loader = StrutsGlobalizationUtils.class.getClassLoader();
            }
            return ResourceBundle.getBundle(baseName, locale, loader);
        }
    }
}
