/*
 * Renders a static resource inside a portlet as a Struts view command. executeCommand reads the
 * stored URI and configures the transcoding filter. It then either fetches an http or https
 * address through the portal content access service, or through a plain URLConnection when that
 * service is not bound, or includes a context-relative file through the portlet request
 * dispatcher. For text/html output it builds a home form and places it in a request attribute,
 * using the home target that getHomeButtonUrl resolves and remembers in the portlet session. The
 * URI is kept in a request attribute whose name is registered in a static list that saveAttributes
 * adds to the saved command state.
 */
package com.ibm.portal.struts.command;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.contentaccess.ContentAccessService;
import com.ibm.portal.struts.plugins.ViewCommandFactory;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.portal.struts.portlet.TranscodingNotConfiguredException;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.shared.struts.StrutsGlobalizationUtils;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * A filtered view command; repopulateRequest, saveCommand, addAttribute and the four-argument
 * saveAttributes used below come from its base classes.
 */
public class StrutsViewStaticCommand extends StrutsFilteredViewCommand {

    protected static final List EMPTY_LIST = new ArrayList();

    /**
     * Request attribute names this class adds to the saved state. The static block and
     * addAttributeNameToSave fill it, and saveAttributes reads it; additions are synchronized on
     * the list itself.
     */
    private static List s_staticCommandAttributeNames = new ArrayList();

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor Corp. 2002 - All Rights reserved.";

    /**
     * Name of the Struts forward that getHomeButtonUrl looks up to find the target of the home
     * form.
     */
    public static final String HOME_FORWARD_NAME = "homeFromStatic";

    /**
     * Session key under which getHomeButtonUrl remembers the last home forward, so later renders
     * without that forward can still get a home form.
     */
    private static final String HOME_PATH = "spf_static_home";

    private static List s_excludeFromClippingPatterns;

    /**
     * Request attribute key that holds the static content URI; it is registered in the static
     * block so it survives saving and repopulation.
     */
    protected static final String URI = "StrutsViewStaticCommand.URI";

    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(StrutsViewStaticCommand.class);

    static {
        // Registers the Struts module, message and error keys and the URI key, so a saved command
        // can restore them before rendering.
        addAttributeNameToSave("org.apache.struts.action.MODULE");
        addAttributeNameToSave("org.apache.struts.action.MESSAGE");
        addAttributeNameToSave("org.apache.struts.action.ERROR");
        addAttributeNameToSave(URI);
    }

    public String fixupAbsolutePath(String absoluteString) {
        String copyOfURI = absoluteString;
        if ((absoluteString != null) && (absoluteString.startsWith("http://"))) {
            if (absoluteString.indexOf("/", "http://".length()) < 0) {
                copyOfURI = copyOfURI + "/";
            }
        }
        return copyOfURI;
    }

    /**
     * Creates the command for the given URI.
     * 
     * @param uri the URI of the static content
     * @param request the current request
     */
    public StrutsViewStaticCommand(String uri, PortletRequest request) {
        // The URI goes into a request attribute rather than a field, so it travels with the saved
        // request state.
        super(request);
        setURI(request, uri);

        // Trace-only dump of every request attribute; no state changes.
        Enumeration attrNamesEnum = request.getAttributeNames();
        while (attrNamesEnum.hasMoreElements()) {
            String attrName = (String) attrNamesEnum.nextElement();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "StrutsViewStaticCommand", "in constructor, " + attrName + " == " + request.getAttribute(attrName));
        }
        // Apart from tracing, this call updates the session home path as getHomeButtonUrl
        // describes, so the home target is recorded when the command is created.
        String actionUri = getHomeButtonUrl(request);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "StrutsViewStaticCommand", "home button Url in constructor is " + actionUri);
    }

    /**
     * Returns the URI stored in the request after repopulating it.
     */
    public String getURI(RenderRequest request) {
        // Restores the saved attributes first, so the URI is present even on a render request that
        // never ran the constructor.
        repopulateRequest(request);
        return (String) request.getAttribute(URI);
    }

    /**
     * Stores the URI in the request.
     */
    public void setURI(PortletRequest request, String uri) {
        request.setAttribute(URI, uri);
    }

    /**
     * This is the main command execution method.
     */
    @Override
    public void executeCommand(RenderRequest request, RenderResponse response, ViewCommandExecutionContext executionContext) throws PortletException {
        final String methodName = "StrutsViewStaticCommand.executeCommand";

        String filePath = getURI(request);
        String filePathLower = filePath.toLowerCase();

        // The filter is configured before any content is written; the fixed-up path gives a bare
        // http host a trailing slash.
        new TranscodingFilterConfigurator(executionContext.getPortletContext()).configureFilter(request, fixupAbsolutePath(filePath));
        try {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Need to include static content for URI: " + filePath);

            request.setAttribute("TranscodingFilterRewriteURLs", "true");

            if (filePathLower.startsWith("http:") || filePathLower.startsWith("https:")) {
                try {
                    // Parses the address only to reject a malformed one early; the
                    // MalformedURLException reaches the generic catch and becomes a
                    // PortletException.
                    new URL(filePath);
                    String contentType = null;
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "invoking content access service");

                    PortletServiceHome home = null;
                    Context initialContext = new InitialContext();
                    Object ret = null;
                    try {
                        ret = initialContext.lookup("portletservice/com.ibm.portal.portlet.service.contentaccess.ContentAccessService");
                    } catch (NameNotFoundException nnfe) {
                        // not bound: the plain URLConnection fallback below
                    }

                    // A null lookup result, or a missing binding, leaves home null, which selects
                    // the plain URLConnection fallback.
                    if (ret != null)
                        home = (PortletServiceHome) ret;

                    if (home != null) {
                        ContentAccessService cas = (ContentAccessService) home.getPortletService(ContentAccessService.class);
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "invoking content access service");
                        // The service returns the whole markup as one string, which is written out
                        // before the writer is closed.
                        String markup = cas.getMarkup(filePath, request, response);
                        PrintWriter w = response.getWriter();
                        w.write(markup);
                        w.close();
                    } else {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
                                               methodName,
                                               "Unable to find ContentAccessService.  Defaulting to Java URL support.  This may result in incorrect character set.");

                        // Fallback path that reads the stream directly and decodes it with the
                        // charset from the Content-Type header, or UTF-8 when the header has none.
                        URL u = new URL(filePath);
                        URLConnection conn = u.openConnection();
                        contentType = conn.getContentType();
                        // the charset is pulled from a content type of the
                        // form "text/html; charset=<charset from the server>"

                        Reader reader = new InputStreamReader(conn.getInputStream(), getCharsetFromContentType(contentType));
                        try {
                            // The reader is closed in finally even if copying fails; the response
                            // writer is left open.
                            writeReaderToWriter(reader, response.getWriter());
                        } finally {
                            reader.close();
                        }
                    }

                } catch (IllegalStateException e) {
                    // An IllegalStateException becomes a TranscodingNotConfiguredException, which
                    // the outer catch turns into an error view rather than a thrown exception.
                    throw new TranscodingNotConfiguredException();
                } catch (NameNotFoundException nnfe) {
                    throw new PortletException(nnfe);
                } catch (PortletException pe) {
                    // PortletExceptions pass through unchanged so they are not wrapped twice;
                    // every other failure is wrapped on the next catch.
                    throw pe;
                } catch (Exception e) {
                    throw new PortletException(e);
                }

            } else {
                ServletContext servletContext = executionContext.getServletContext();

                String path = filePath;
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "m_uri is " + filePath);

                // With an include path configured, findFile receives the parsed include path and
                // the mode mappings and may return another file; a null result keeps the original
                // URI.
                if (WpsStrutsUtil.isIncludePathSet()) {
                    String alternativePath = BaseImplUtil.findFile(filePath,
                                                                   request,
                                                                   executionContext.getPortletContext(),
                                                                   WpsStrutsUtil.getParsedIncludePath(),
                                                                   WpsStrutsUtil.getModeMappings());
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "path from BaseImplUtil.findFile is " + alternativePath);

                    if (alternativePath != null) {
                        path = alternativePath;
                    }
                }

                // The chosen path is made relative to the servlet context before the portlet
                // context is asked for a dispatcher.
                path = WpsStrutsUtil.getContextRelativePath(servletContext, path);
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "path determined is " + path);

                PortletRequestDispatcher rd = executionContext.getPortletContext().getRequestDispatcher(path);

                // Without a dispatcher, the content is replaced by an error command with status
                // 400 from the view command factory, which is saved and executed in this same
                // render.
                if (rd == null) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                        s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, "Unable to get RequestDispatcher to read static content from: " + path);

                    ErrorResponseInfo errorInfo = new ErrorResponseInfo(HttpServletResponse.SC_BAD_REQUEST, "Unable to include " + path);
                    StrutsViewCommand renderer = ViewCommandFactory.getFactory(executionContext).createCommand(errorInfo, request, executionContext);

                    // Save this command in the request
                    renderer.saveCommand(request, response);

                    // Render the command
                    renderer.execute(request, response, executionContext);
                } else {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Including with RequestDispatcher from: " + path);
                    // Includes the resource's output in this render response.
                    rd.include(request, response);
                }
            }
            // The content type the command set for the response; html only when none is set.
            if (response.getContentType() == null)
                response.setContentType("text/html");
            // The check below is an exact match, so a type such as "text/html; charset=UTF-8" gets
            // no home form. A response with no type set is defaulted to text/html and does get
            // one.
            String contentType = response.getContentType();

            // Only append the home button to html content type
            if (contentType.equals("text/html")) {

                // A null URL, meaning neither the forward nor the session holds a home target,
                // adds no form.
                String actionUri = getHomeButtonUrl(request);
                if (actionUri != null) {
                    generateHomeButton(request, response, actionUri);
                    PortletURL portletUrl = response.createRenderURL();
                    System.out.println("QRS: portletUrl == " + portletUrl.toString());
                }
            } else {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Not adding home button because mime type is " + contentType);
            }
        } catch (TranscodingNotConfiguredException tnce) {
            // processException turns the exception into an error view command. A null result
            // renders nothing more, and failures while rendering that command are swallowed.
            StrutsViewCommand renderer = WpsStrutsUtil.processException(tnce, request, response, executionContext);

            if (renderer != null) {
                try {
                    // Save this command in the request
                    renderer.saveCommand(request, response);

                    // Render the command
                    renderer.execute(request, response, executionContext);
                } catch (Exception e) {
                    // If we get an exception trying to display the TNCE, give
                    // up.
                    // Do not propagate the exception.
                }
            }
        } catch (Exception ex) {
            // Any other failure, including the PortletExceptions thrown above, is traced at ERROR
            // level and reaches the caller as a PortletException.
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, "Error executing command", ex);
            throw ex instanceof PortletException ? (PortletException) ex : new PortletException(ex);
        }
    }

    /**
     * Copies characters in chunks of 1024 until read returns -1 or 0; for example, 2500 characters
     * take writes of 1024, 1024 and 452. Neither stream is flushed or closed here.
     */
    protected void writeReaderToWriter(Reader r, Writer w) throws IOException {
        boolean eofFound = false;
        int numRead = 0;
        char[] buffer = new char[1024];

        while (!eofFound) {
            numRead = r.read(buffer);
            if (numRead <= 0) {
                eofFound = true;
            } else {
                w.write(buffer, 0, numRead);
            }
        }
    }

    /**
     * The value after "charset=", up to any later parameter and without quotes. For example,
     * "text/html; charset=ISO-8859-1" has the marker at index 11, so the value from 19 is
     * "ISO-8859-1". With no content type, no marker, or the marker at index 0, the result is
     * "UTF-8".
     */
    protected String getCharsetFromContentType(String content) {
        String charset = "UTF-8";
        String docCharsetSpec = "charset=";
        int charsetIndex = content == null ? -1 : content.indexOf(docCharsetSpec);
        if (charsetIndex > 0)
            charset = content.substring(charsetIndex + docCharsetSpec.length()).split(";")[0].trim().replace("\"", "");
        return charset;
    }

    /**
     * Builds a small HTML form whose submit posts an action URL carrying
     * spf_ActionName=spf_ActionListener and the encoded home action in spf_strutsAction. The
     * form's bytes are stored under the request attribute TranscodingFilterAnnotationStream. When
     * actionUri is null the method only traces.
     */
    static void generateHomeButton(PortletRequest request, RenderResponse response, String actionUri) {
        final String methodName = "StrutsViewStaticCommand.generateHomeButton";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        if (actionUri != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "we have an actionURI");

            PortletURL portletUrl = response.createActionURL();
            portletUrl.setParameter("spf_ActionName", "spf_ActionListener");
            String formAction = portletUrl.toString();

            // The home action is encoded with the request before it becomes a URL parameter.
            portletUrl.setParameter("spf_strutsAction", BaseImplUtil.encode(actionUri, request));
            formAction = portletUrl.toString();

            Locale locale = StrutsGlobalizationUtils.getLocalizedContext(request).getPreferredSupportedLocale();
            String label = null;
            ResourceBundle bundle = null;
            // The label is key link.home of bundle nls.engine in the request's localized context.
            // A missing key or bundle is traced, and the label then falls back to the literal
            // "home".
            try {
                bundle = StrutsGlobalizationUtils.getLocalizedContext(request).getResourceBundle("nls.engine");
                label = bundle.getString("link.home");
            } catch (MissingResourceException mre) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                    s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, "Did not find translated text for \"link.home\"", mre);
            } catch (Exception e) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                    s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, "Did not find resource bundle \"nls.engine\"", e);
            }
            if (label == null) {
                label = "home";
            }

            StringBuffer htmlString = new StringBuffer();
            htmlString.append("<form method=\"post\" action=\"");
            htmlString.append(formAction);
            htmlString.append("\">");
            htmlString.append("<input type=\"submit\" value=\"");
            htmlString.append(label);
            htmlString.append("\">");
            htmlString.append("</input>");
            htmlString.append("</form>");

            String annotationText = htmlString.toString();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, annotationText);
            // getBytes with no argument encodes with the platform default charset.
            request.setAttribute("TranscodingFilterAnnotationStream", new ByteArrayInputStream(annotationText.getBytes()));
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
    }

    /**
     * Resolves the home target: the homeFromStatic forward if one is found, otherwise the path
     * saved in the session. When the request carries a Struts action mapping instance, the saved
     * path is cleared first. So a new action without that forward yields null and no home form,
     * while a later render without a mapping reuses the saved value. A found forward is written to
     * the session only when it differs from the saved one.
     */
    static String getHomeButtonUrl(PortletRequest request) {
        final String methodName = "getHomeButtonUrl";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);

        String actionUrl = null;
        PortletSession session = request.getPortletSession();

        Enumeration attrNamesEnum = request.getAttributeNames();
        while (attrNamesEnum.hasMoreElements()) {
            String attrName = (String) attrNamesEnum.nextElement();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, attrName + " == " + request.getAttribute(attrName));
        }

        ActionMapping actionMapping = (ActionMapping) request.getAttribute("org.apache.struts.action.mapping.instance");
        if (actionMapping != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "actionMapping != null");
            if (session != null) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "session != null");
                session.removeAttribute(HOME_PATH);

            }
        }

        actionUrl = WpsStrutsUtil.findForward(request, HOME_FORWARD_NAME);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "actionUrl is " + actionUrl);
        if (session != null) {
            if (actionUrl == null) {
                actionUrl = (String) session.getAttribute(HOME_PATH);
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "actionUrl was null, setting to " + actionUrl);
            } else {
                String currentActionUrl = (String) session.getAttribute(HOME_PATH);
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "currentActionUrl is " + currentActionUrl);
                if (!actionUrl.equals(currentActionUrl))
                    session.setAttribute(HOME_PATH, actionUrl);
            }
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);

        return actionUrl;
    }

    /**
     * Adds a name to the static list while holding its lock; how duplicates are handled is up to
     * addAttribute.
     */
    public static void addAttributeNameToSave(String pAttributeName) {
        synchronized (s_staticCommandAttributeNames) {
            addAttribute(pAttributeName, (ArrayList) s_staticCommandAttributeNames);
        }
    }

    /**
     * Saves the base class attributes first, then the names in s_staticCommandAttributeNames. An
     * empty type list is passed, so this class adds no type-based saving.
     */
    @Override
    public void saveAttributes(PortletRequest request, ViewCommandExecutionContext executionContext) {
        final String methodName = "StrutsViewStaticCommand.saveAttributes";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }
        super.saveAttributes(request, executionContext);
        saveAttributes(request, executionContext, (ArrayList) s_staticCommandAttributeNames, new ArrayList());
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }
}
