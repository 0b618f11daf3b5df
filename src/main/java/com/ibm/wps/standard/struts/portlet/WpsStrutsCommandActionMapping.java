package com.ibm.wps.standard.struts.portlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * <p>Extends the org.apache.struts.action.ActionMapping class.</p>
 * <p>This abstract class adds a public <code>execute</code> method.  The
 * <code>execute</code> method takes a
 * javax.servlet.http.HttpServletRequest as input.</p>
 */
public abstract class WpsStrutsCommandActionMapping extends ActionMapping {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 0000-A00, "
            + "(C) Copyright Example Corp. - All Rights reserved.";

    /**
     * Subclasses decide what this mapping does with the request. WpsStrutsXmlActionMapping sets
     * request attributes from its properties.
     */
    public abstract void execute(HttpServletRequest request);

}
