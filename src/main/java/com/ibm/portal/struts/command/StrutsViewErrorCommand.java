/*
 * Renders a portlet error by handing it to a formatter that is looked up in the module context.
 * The constructor stores the ErrorResponseInfo as a request attribute under ERROR_INFO. execute
 * runs the superclass step first, then fetches the object stored as "spf_ErrorResponseFormatter"
 * and calls formatError with the info read back from the request. If that lookup yields nothing
 * usable, nothing is rendered and the case is only traced. Static name and type lists, shared by
 * every instance, name the request attributes that saveAttributes adds to what the superclass
 * saves.
 */
package com.ibm.portal.struts.command;

import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.IErrorResponseFormatter;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.util.ArrayList;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class StrutsViewErrorCommand extends StrutsViewCommand 
{
  private static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-B88, "
      + "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

	static final long serialVersionUID = 5100L;

  private static ArrayList s_errorCommandAttributeNames = new ArrayList();

  private static ArrayList s_errorCommandAttributeTypes = new ArrayList();
  protected static final String ERROR_INFO = "StrutsViewErrorCommand.ERROR_INFO";
  static {
    // Static initializers run in textual order, so the two lists above already exist when this
    // registration runs. Moving this block above their declarations would make it lock on a null
    // list.
    addAttributeNameToSave(ERROR_INFO);
  }

  private static WpsStrutsTraceLogger s_traceLogger =
    new WpsStrutsTraceLogger(StrutsViewErrorCommand.class);

  public StrutsViewErrorCommand(ErrorResponseInfo errorInfo, PortletRequest request)
  {
    super(request);
    String methodName = "StrutsViewErrorCommand.ctr";
    // The check keeps the trace message from being concatenated when tracing is off.
    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
    {
      s_traceLogger.text(
        WpsStrutsTraceLogger.TRACE,
        methodName,
          "created StrutsViewErrorCommand with errorCode="
            + errorInfo.getErrorCode()
            + " and errorText="
            + errorInfo.getErrorText());
    }
    // The info lives on the request rather than in a field, so execute and saveAttributes reach it
    // through the request.
    setErrorInfo(request, errorInfo);
  }
  public void execute(
    RenderRequest request,
    RenderResponse response,
    ViewCommandExecutionContext context)
    throws PortletException
  {
    String methodName = "StrutsViewErrorCommand.execute";
    boolean doTraceLog = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE); 
    if (doTraceLog)
    {
      s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
    }
    // The superclass step runs before any error output is produced.
    super.execute(request, response, context);

    Object obj = null;
    ModuleContext modulectx = context.getModuleContext();
    // With a null prefix no lookup happens, so obj stays null and the no-formatter branch below is
    // taken without throwing.
    if(modulectx.getPrefix() != null)
    {
      obj = modulectx.getObject("spf_ErrorResponseFormatter");
    } else
    {
      if(doTraceLog)
      {
        s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
          methodName, "ERROR: moduleContext.getPrefix is null, but we think prefix is " + getPrefix(request));
      }
    }
    // There are three outcomes: no object, an object of the wrong type, or a formatter. Only the
    // last one writes anything to the response.
    if(obj == null)
    {
      if(doTraceLog)
      {
        s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
          methodName,
          "ERROR: No ErrorResponseFormatter found");
      }
    } else if(!(obj instanceof IErrorResponseFormatter)) {
      if(doTraceLog)
      {
        s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
          methodName,
          "ERROR: No Error Response formatter object not instanceof IErrorResponseFormatter");
      }
    } else {
      if(doTraceLog)
      {
        s_traceLogger.text(WpsStrutsTraceLogger.TRACE,
          methodName,
          " error formatter is " + obj);
      }
      IErrorResponseFormatter errorFormatter = (IErrorResponseFormatter)obj;
      // This reads back the attribute stored by the constructor through setErrorInfo.
      errorFormatter.formatError(getErrorInfo(request), request, response, context);
    }
    if (doTraceLog)
    {
      s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
    }
  }

  public void saveAttributes(PortletRequest request, ViewCommandExecutionContext context)
  {
    String methodName = "saveAttributes";
    boolean doTraceLog = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
    if (doTraceLog)
    {
      s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
    }

    // The superclass attributes are saved first, then the names and types registered for this
    // class.
    super.saveAttributes(request, context);

    saveAttributes(
      request,
      context,
      s_errorCommandAttributeNames,
      s_errorCommandAttributeTypes);
    if (doTraceLog)
    {
      s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
    }
  }

  public void setErrorInfo(PortletRequest request, ErrorResponseInfo errorInfo)
  {
    request.setAttribute(ERROR_INFO, errorInfo);
  }

  public ErrorResponseInfo getErrorInfo(PortletRequest request)
  {
    return (ErrorResponseInfo) request.getAttribute(ERROR_INFO);
  }

  static public void addAttributeNameToSave(String name)
  {
    // The lists are static and shared, so each change locks on the list it modifies.
    synchronized (s_errorCommandAttributeNames)
    {
      StrutsViewCommand.addAttribute(name, s_errorCommandAttributeNames);
    }
  }
  static public void removeAttributeNameToSave(String name)
  {
    synchronized (s_errorCommandAttributeNames)
    {
      StrutsViewCommand.removeAttribute(name, s_errorCommandAttributeNames);
    }
  }
  static public void addAttributeTypeToSave(Class clazz)
  {
    synchronized (s_errorCommandAttributeTypes)
    {
      StrutsViewCommand.addAttribute(clazz, s_errorCommandAttributeTypes);
    }
  }
  static public void removeAttributeTypeToSave(Class clazz)
  {
    synchronized (s_errorCommandAttributeTypes)
    {
      StrutsViewCommand.removeAttribute(clazz, s_errorCommandAttributeTypes);
    }
  }

}
