package com.ibm.portal.struts.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Base for actions that pick a handler method by name. The name comes from a request attribute
 * whose key is the mapping's parameter. Handlers must be public and take (ActionMapping,
 * ActionForm, ActionRequest, ActionResponse).
 */
public abstract class DispatchAction extends StrutsAction {

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";	

    // The runtime class of this action, used to look up dispatch methods
    protected Class clazz = this.getClass();

    // Logging
    protected static Log log = LogFactory.getLog(DispatchAction.class);

    // Message resources to use during processing
    protected static MessageResources messages =
        MessageResources.getMessageResources("org.apache.struts.actions.LocalStrings");

    // Mapping of looked up methods, keyed by name
    protected HashMap methods = new HashMap();

    // Set of parameter types that identifies a specific signature
    protected Class types[] =
        {
            ActionMapping.class,
            ActionForm.class,
            ActionRequest.class,
            ActionResponse.class};

    // ------------------------------------------------------ Public Methods


    /**
     * Process the specified action request and return an
     * <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     * <p>
     * This method is implemented by dispatching to a method whose name is
     * held in the request attribute named by the mapping parameter.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request (if any)
     * @param request The action request we are processing
     * @param response The action response we are creating
     *
     * @exception Exception if an exception occurs
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        ActionRequest request,
        ActionResponse response)
        throws Exception {

        // Identify the request attribute containing the method name
        String parameter = mapping.getParameter();
        // A mapping without a parameter cannot select any handler. This is a configuration error,
        // reported as 500 with a null forward.
        if (parameter == null) {
            String message =
                messages.getMessage("dispatch.handler", mapping.getPath());
            log.error(message);
		    sendError(request,HttpServletResponse.SC_INTERNAL_SERVER_ERROR,message);
            return (null);
        }

        // Identify the method name to be dispatched to
        String name = (String)request.getAttribute(parameter);
        // The name is read with getAttribute, not as a request parameter, so it must be set as an
        // attribute before this action runs. A null name is handled in dispatchMethod.
        return dispatchMethod(mapping, form, request, response, name);
    }


    // ----------------------------------------------------- Protected Methods


    /**
     * Dispatch to the specified method.
     *
     * @param mapping ActionMapping for this request
     * @param form ActionForm for this request
     * @param request The action request we are processing
     * @param response The action response we are creating
     * @param name Name of the method to be executed
     *
     * @exception Exception if thrown by the called method
     */
    protected ActionForward dispatchMethod(
        ActionMapping mapping,
        ActionForm form,
        ActionRequest request,
        ActionResponse response,
        String name)
        throws Exception {

        // Make sure we have a valid method name to call
        if (name == null) {
            // With no name there is nothing to look up. Subclasses decide the outcome by
            // overriding unspecified.
            return unspecified(mapping, form, request);
        }

        // Identify the method object to be dispatched to
        Method method = null;
        try {
            // A failed lookup is not cached, so every request with an unknown name repeats the
            // reflective search.
            method = getMethod(name);
        } catch (NoSuchMethodException e) {
            String message =
                messages.getMessage("dispatch.method", mapping.getPath(), name);
            log.error(message, e);
		    sendError(request,HttpServletResponse.SC_INTERNAL_SERVER_ERROR,message);
            return (null);
        }

        ActionForward forward = null;
        try {
            // The argument order must match the types array, or the method found by getMethod
            // could not be invoked with these values.
            Object args[] = { mapping, form, request, response };
            // Exceptions thrown inside the handler arrive wrapped in InvocationTargetException. A
            // ClassCastException caught here therefore only means the handler returned something
            // other than an ActionForward.
            forward = (ActionForward) method.invoke(this, args);
        } catch (ClassCastException e) {
            String message =
                messages.getMessage("dispatch.return", mapping.getPath(), name);
            log.error(message, e);
		    sendError(request,HttpServletResponse.SC_INTERNAL_SERVER_ERROR,message);
            return (null);
        } catch (IllegalAccessException e) {
            String message =
                messages.getMessage("dispatch.error", mapping.getPath(), name);
            log.error(message, e);
		    sendError(request,HttpServletResponse.SC_INTERNAL_SERVER_ERROR,message);
            return (null);
        } catch (InvocationTargetException e) {
            // Rethrow the target exception if possible so that the
            // exception handling machinery can deal with it
            Throwable t = e.getTargetException();
            // Checked and runtime exceptions are rethrown unwrapped so Struts exception handling
            // sees the handler's own exception. Errors and other Throwables are turned into a 500
            // instead.
            if (t instanceof Exception) {
                throw ((Exception) t);
            } else {
                String message =
                    messages.getMessage(
                        "dispatch.error",
                        mapping.getPath(),
                        name);
                log.error(message, e);
	            sendError(request,HttpServletResponse.SC_INTERNAL_SERVER_ERROR,message);
                return (null);
            }
        }

        // Return the returned ActionForward instance
        return (forward);

    }


    /**
     * Return the specified method, creating and adding it to the methods
     * cache if necessary.
     *
     * @param name Name of the method to be retrieved
     *
     * @exception NoSuchMethodException if no such method exists
     */
    protected Method getMethod(String name) throws NoSuchMethodException {

        // A single action instance serves concurrent requests, and HashMap is not thread-safe, so
        // reads and inserts share one lock.
        synchronized (methods) {
            Method method = (Method) methods.get(name);
            if (method == null) {
                // Class.getMethod only finds public methods, including inherited ones. Because
                // clazz is the runtime class, subclass handlers are found.
                method = clazz.getMethod(name, types);
                methods.put(name, method);
            }
            return (method);
        }

    }


    /**
     * Action called when no request attribute was found to select the method to
     * call.  The default implementation reports a bad request error and returns
     * null. Subclasses may override this method to provide a default method to call.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request (if any)
     * @param request The action request we are processing
     *
     * @exception Exception if the application business logic throws an
     *  an exception
     */
    protected ActionForward unspecified(
        ActionMapping mapping,
        ActionForm form,
        ActionRequest request)
        throws Exception {

        // A missing selector is the client's fault, so this reports 400 rather than the 500 used
        // for configuration errors.
        String message =
            messages.getMessage(
                "dispatch.parameter",
                mapping.getPath(),
                mapping.getParameter());
        log.error(message);
	    sendError(request,HttpServletResponse.SC_BAD_REQUEST,message);
        return (null);
    }

}
