package com.ibm.wps.struts.pluto.base;

/**
 * The settings of the framework's portlet request wrapper (see
 * {@link BaseImplUtil#createPortletRequestWrapper(javax.portlet.PortletRequest)}).
 */
public interface IStrutsPortletRequestWrapper {

    /**
     * @param portletSessionMode true (the default): <code>getSession()</code> is an HttpSession view
     *        of the portlet session's application scope; false: the underlying request's own session
     */
    void setPortletSessionMode(boolean portletSessionMode);

    /**
     * @param securityCssProtection true: parameter values are returned HTML-escaped
     */
    void setSecurityCssProtection(boolean securityCssProtection);

    /**
     * @param redirected true: the original request's parameters are hidden, only the parameters
     *        added to the wrapper show
     */
    void setRedirected(boolean redirected);

    /**
     * @param processingPhase 1 for the render phase (<code>getMethod()</code> answers GET), 2 for
     *        the action phase (POST); any other value leaves the method of the underlying request
     */
    void setProcessingPhase(int processingPhase);
}
