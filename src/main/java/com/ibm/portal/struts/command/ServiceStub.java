/*
 * Passes rendered portlet output through an optional Struts transcoding service that is looked up
 * by class name on each call. If loading fails, transcode hands the content stream back untouched.
 * Otherwise the service gets the content, the response encoding and four adapters built here:
 * request and session maps that read and write straight through to the portlet request and
 * session, a namespace encoder, and a URI that wraps a portlet URL.
 */
package com.ibm.portal.struts.command;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;
import com.ibm.wps.shared.struts.transcoding.StrutsTranscodingService;
import com.ibm.wps.shared.struts.transcoding.urlrewriting.NamespaceEncoder;
import com.ibm.wps.shared.struts.transcoding.urlrewriting.URI;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a stub for integrating transcoding with the other WPS components.
 */
public class ServiceStub 
{
  
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";	
    /**
     * Shared by isDebugOn and trace, so all tracing in this class follows this logger's trace
     * level.
     */
    protected static Log logger = LogFactory.getLog(ServiceStub.class);    
    
    /**
     * The service class is loaded and instantiated anew on every call, and nothing is cached
     * between calls.
     */
    public InputStream transcode(RenderRequest request, RenderResponse response, 
            InputStream content) throws IOException 
    {
        String methodName="transcode";
        Object transcodingService = null;
        String transcodingURL = null;
        String transcodingClass = "com.ibm.wps.shared.struts.transcoding.StrutsTranscodingServiceImpl";
        
        if (isDebugOn())
        {
            trace(methodName, "entry: "+request+", "+response+", "+content);
        }
        
        // Each of the three failures below is only traced, never rethrown, which leaves
        // transcodingService null so the method falls back to returning the input.
        try
        {
            Class serviceClass = Class.forName(transcodingClass);
            transcodingService = serviceClass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            if (isDebugOn())
            {
                trace(methodName, "Class "+transcodingClass+" was not found.");
            }
        }
        catch (InstantiationException e)
        {
            if (isDebugOn())
            {
                trace(methodName, "Could not instantiate class "+transcodingClass);
            }
        }
        catch (IllegalAccessException e)
        {
            if (isDebugOn())
            {
                trace(methodName, "IllegalAccessException when instantiating class "+transcodingClass);
            }
        }
        
        if (transcodingService==null)
        {
            if (isDebugOn())
            {
                trace(methodName, "Struts transcoding service is unavailable, returning original stream.");
            }
            // The same stream object the caller passed in, neither read nor wrapped.
            return content;
        }
        else
        {
            // The cast assumes the loaded class implements StrutsTranscodingService; a class that
            // does not would throw ClassCastException here rather than fall back.
            StrutsTranscodingService service = (StrutsTranscodingService)transcodingService;
            
            return service.transcode(createRequestParameterMap(request), 
                    createSessionParameterMap(request), 
                    createNamespaceEncoder(response), 
                    createURI(request, response), 
                    content, response.getCharacterEncoding());
        }
    }
    
    
    
    
    
    /**
     * @return a URI backed by a portlet URL for the Struts URL of this request
     */
    protected URI createURI(RenderRequest request, RenderResponse response) 
    {
       

        
        HttpServletRequest req = WpsStrutsUtil.getHttpServletRequest(request);	
        
		PortletApiUtils portletApiUtils = PortletApiUtils.getUtilsInstance();

		// Standard URI type with a null window state; these modifiers go with the Struts path from
		// calculateUrl when the portlet URL is created.
		PortletURIAttributes modifiers = new PortletURIAttributes();
		modifiers.setUriType("standard");
		modifiers.setWindowState(null);
		
		final PortletURL portletURL = (PortletURL)portletApiUtils.createPortletURIWithStrutsURL(req,calculateUrl(request),modifiers);
            
      
        // setParameter changes the shared portletURL, so parameters set before render appear in
        // the string it returns.
        return new URI()
        {
            public void setParameter(String name, String value) {
                portletURL.setParameter(name, value);
            }
            
            public String render() {
                return portletURL.toString();
            }
        };
    }
    
    protected NamespaceEncoder createNamespaceEncoder(final RenderResponse response) 
    {
        return new NamespaceEncoder()
        {
            // Prefixes the response namespace; for example, a namespace of ns_ turns form1 into
            // ns_form1.
            public String encodeNamespace(String original) {
                return response.getNamespace() + original;
            }
            
        };
    }
    
    /**
     * Only get and put are redirected, to the portlet session's attributes; other Map methods such
     * as size or containsKey act on the HashMap's own storage, which stays empty.
     */
    protected Map createSessionParameterMap(final RenderRequest request) 
    {
        return new HashMap() {
            public Object get(Object key) {
                if (isDebugOn())
                {
                    trace("createSessionParameterMap", "getting session parameter "+key+" == "+request.getPortletSession().getAttribute((String)key));
                }
                return request.getPortletSession().getAttribute((String)key);
            }
            
            public Object put(Object key, Object value) {
                if (isDebugOn())
                {
                    trace("createSessionParameterMap", "setting session parameter "+key+" == "+value);
                }
                request.getPortletSession().setAttribute((String)key, value);
                // Returns the new value, not the previous one as Map.put normally does.
                return value;
            }
        };
    }
    
    /**
     * Same pattern as the session map but backed by request attributes, not request parameters;
     * get returns null for an absent key.
     */
    protected Map createRequestParameterMap(final RenderRequest request) 
    {
        return new HashMap() {
            public Object get(Object key) {
                if (isDebugOn())
                {
                    trace("createRequestParameterMap", "getting request parameter "+key+" == "+request.getAttribute((String)key));
                }
                return request.getAttribute((String)key);
            }

            public Object put(Object key, Object value) {
                if (isDebugOn())
                {
                    trace("createRequestParameterMap", "setting request parameter "+key+" == "+value);
                }
                request.setAttribute((String)key, value);
                return value;
            }
        };
    }
    
    /**
     * Returns the same path whatever the request; a subclass can override this to point the
     * portlet URL at another action.
     */
    protected String calculateUrl(RenderRequest req) 
    {
        return "/tour.do";
    }
    
    protected boolean isDebugOn()
    {
        return logger.isTraceEnabled();
    }
    
    protected void trace( String method, String message )
    {
        logger.trace(method+" - "+message);
    }

    
}
