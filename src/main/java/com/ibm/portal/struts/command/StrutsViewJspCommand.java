/*
 * Renders a view by including a URI into the portlet render response. The URI and an optional
 * query string are kept as request attributes under URI and QUERY. execute runs the superclass
 * step, merges the query string's parameters into the request, and then includes the URI through
 * WpsStrutsUtil. Any include failure is rethrown as a PortletException. Static lists, shared by
 * all instances, name the attributes and types that saveAttributes adds to the superclass's own.
 * The static initializer registers the Struts message and error keys, URI, QUERY and one form
 * type.
 */
package com.ibm.portal.struts.command;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.struts.action.DynaActionForm;

public class StrutsViewJspCommand extends StrutsViewCommand {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-B88, " + "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

	static final long serialVersionUID = 5100L;

	private static ArrayList s_jspCommandAttributeNames = new ArrayList();

	private static ArrayList s_jspCommandAttributeTypes = new ArrayList();
	protected static final String URI = "StrutsViewJspCommand.URI";
	protected static final String QUERY = "WpsStrutsViewJspCommand.QUERY";
	static {
		// These are the request keys under which Struts 1 stores action messages and action
		// errors.
		addAttributeNameToSave("org.apache.struts.action.ACTION_MESSAGE");
		addAttributeNameToSave("org.apache.struts.action.ERROR");

		addAttributeNameToSave(StrutsViewJspCommand.URI);
		addAttributeNameToSave(StrutsViewJspCommand.QUERY);

		// An instance is built only to obtain its class. The class registered is its superclass,
		// not DynaActionForm itself.
		DynaActionForm dynaForm = new DynaActionForm();
		addAttributeTypeToSave(dynaForm.getClass().getSuperclass());
	}

	private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(StrutsViewJspCommand.class);

	/**
	 * No URI is stored here, so getUri returns whatever the request already holds under URI.
	 */
	public StrutsViewJspCommand() {
		super();
	}

	public StrutsViewJspCommand(String uri, PortletRequest request) {
		super(request);
		setUri(request, uri);
	}

	public void execute(RenderRequest request, RenderResponse response, ViewCommandExecutionContext context) throws PortletException {
		String methodName = "StrutsViewJspCommand.execute";
		boolean doTraceLog = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
		if (doTraceLog) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		super.execute(request, response, context);

		String uri = getUri(request);
		// Parameters are added before the include so the included resource can see them.
		addQueryParameters(getQueryString(request), request);
		includeURL(uri, request, response, context);

		if (doTraceLog) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}

	}

	protected void includeURL(String uri, RenderRequest request, RenderResponse response, ViewCommandExecutionContext context) throws PortletException {
		String methodName = "includeURL";
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "include uri " + uri);
		}

		try {
			WpsStrutsUtil.include(uri, request, response, context);
		} catch (Exception e) {
			// This logs at TRACE without the isLogging check. The original exception is kept as
			// the cause of the PortletException.
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "could not include uri " + uri);
			throw new PortletException(e);
		}
	}

	protected void addQueryParameters(String queryStr, PortletRequest portletRequest) {
		// A null or empty query string leaves the request unchanged.
		if (queryStr == null || queryStr.length() <= 0) {
			return;
		}

		// For example, "a=1&b=2" becomes "?a=1&b=2", so extractQueryParameters always receives a
		// string with a leading '?'.
		if (!queryStr.startsWith("?")) {
			queryStr = "?" + queryStr;
		}

		Map queryParameters = WpsStrutsUtil.extractQueryParameters(queryStr);

		BaseImplUtil.addParameters(portletRequest, queryParameters);
	}

	public void saveAttributes(PortletRequest request, ViewCommandExecutionContext context) {
		String methodName = "StrutsViewJspCommand.saveAttributes";

		boolean doTraceLog = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
		if (doTraceLog) {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
		}

		// The superclass attributes are saved first, then this class's registered names and types.
		super.saveAttributes(request, context);

		saveAttributes(request, context, s_jspCommandAttributeNames, s_jspCommandAttributeTypes);

		if (doTraceLog) {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
		}

	}
	public String getQueryString(PortletRequest request) {
		return (String) request.getAttribute(QUERY);
	}

	public void setQueryString(PortletRequest request, String queryString) {
		request.setAttribute(QUERY, queryString);
	}

	public String getUri(PortletRequest request) {
		return (String) request.getAttribute(URI);
	}

	public void setUri(PortletRequest request, String uri) {
		request.setAttribute(URI, uri);
	}

	static public void addAttributeNameToSave(String name) {
		// Each change locks on the shared static list it modifies.
		synchronized (s_jspCommandAttributeNames) {
			StrutsViewCommand.addAttribute(name, s_jspCommandAttributeNames);
		}
	}
	static public void removeAttributeNameToSave(String name) {
		synchronized (s_jspCommandAttributeNames) {
			StrutsViewCommand.removeAttribute(name, s_jspCommandAttributeNames);
		}
	}
	static public void addAttributeTypeToSave(Class clazz) {
		synchronized (s_jspCommandAttributeTypes) {
			StrutsViewCommand.addAttribute(clazz, s_jspCommandAttributeTypes);
		}
	}
	static public void removeAttributeTypeToSave(Class clazz) {
		synchronized (s_jspCommandAttributeTypes) {
			StrutsViewCommand.removeAttribute(clazz, s_jspCommandAttributeTypes);
		}
	}

}
