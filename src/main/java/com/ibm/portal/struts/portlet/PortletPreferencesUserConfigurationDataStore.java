package com.ibm.portal.struts.portlet;

import com.ibm.struts.data.IUserConfigurationDataStore;

/**
 * The user configuration data store of the portlet: the user's configuration
 * data are the portlet preferences of the request. StrutsPortlet publishes an
 * instance under {@link IUserConfigurationDataStore#KEY}.
 */
public class PortletPreferencesUserConfigurationDataStore implements IUserConfigurationDataStore {
}
