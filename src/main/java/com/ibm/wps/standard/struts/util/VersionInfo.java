package com.ibm.wps.standard.struts.util;

/**
 * This class contains information about the version of Struts 
 * and the Struts Portlet Framework
 * 
 */
public class VersionInfo {
    //////////////////////////////////////////////////////////////////////////////////
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-B88, "
            + "(C) Copyright Example Corp. 2002 - All Rights reserved.";

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////
    protected static final String s_strutsVersion = "1.1";

    /**
     * These are compile-time constants, so classes that read them directly get the value inlined
     * and must be recompiled when it changes.
     */
    protected static final String s_strutsPortletFrameworkVersion = "5.1.0.1";

    /**
     * Three comma-separated level identifiers, returned unparsed by getLevel.
     */
    protected static final String s_level = "wp.5101, wp5101, standard";

    //////////////////////////////////////////////////////////////////////////
    // Implementation
    //////////////////////////////////////////////////////////////////////////

    /**
     * Get the version of Struts supported
     * @return String An unparsed version
     */
    public static String getStrutsVersion() {
        return s_strutsVersion;
    }

    /**
     * Return an unparsed version of the supported
     * Struts Portlet Framework.
     * @return String the unparsed version of the Struts Portlet 
     * Framework
     */
    public static String getStrutsPortletFrameworkVersion() {
        return s_strutsPortletFrameworkVersion;
    }

    /**
     * Use this method to determine what portal level
     * the Struts Portlet Framework was built and release
     * against
     * @return String A comma delimited String of portal level
     * identifiers
     */
    public static String getLevel() {
        return s_level;
    }

}
