package com.ibm.struts.data;

/**
 * The store of a user's configuration data. The portlet publishes its store as a
 * servlet context attribute named {@link #KEY}.
 */
public interface IUserConfigurationDataStore {

    /**
     * Name of the servlet context attribute holding the store.
     */
    public static final String KEY = "com.ibm.struts.data.IUserConfigurationDataStore";
}
