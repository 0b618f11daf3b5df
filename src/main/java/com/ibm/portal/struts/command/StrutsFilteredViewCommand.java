/*
 * Runs a subclass's render logic into a buffer, then passes the buffered output through
 * ServiceStub.transcode and writes the result to the real response, followed by any annotation
 * stream. Subclasses implement executeCommand rather than execute. execute wraps the response,
 * calls executeCommand, and reads the buffer only after it returns, so whatever the command wrote
 * to the wrapper is what gets transcoded.
 */
package com.ibm.portal.struts.command;

import com.ibm.wps.shared.struts.transcoding.urlrewriting.IOSupport;
import com.ibm.wps.struts.pluto.base.BufferedResponseWrapper;
import com.ibm.wps.struts.pluto.base.BufferedResponseWrapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View command that supports filtering (e.g. transcoding and annotations) of its render output.
 */
public abstract class StrutsFilteredViewCommand extends StrutsViewCommand 
{
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";
	private static Log s_traceLogger = LogFactory.getLog(StrutsFilteredViewCommand.class);	

	public StrutsFilteredViewCommand(PortletRequest request) 
	{
		super(request);			
		
		try
		{
			// Runs once per command instance; if the class is absent the field keeps its null
			// default.
			wpsStrutsTranscodingRequestWrapper = Class.forName("WpsStrutsTranscodingRequestWrapper");
		}
		catch (ClassNotFoundException e)
		{
			if( isDebugOn() )
			{
				trace("constructor", "Class WpsStrutsTranscodingRequestWrapper is not available, leaving null");
			}			
		}
	}

	protected Class wpsStrutsTranscodingRequestWrapper = null;
	public void execute ( RenderRequest request, RenderResponse response, ViewCommandExecutionContext context ) throws PortletException
	{
		String methodName = "execute";
		if( isDebugOn() ) s_traceLogger.trace("enter "+methodName);
		// executeCommand writes into this wrapper, not the real response, so none of its output
		// reaches the client until the transcoded copy is written below.
		BufferedResponseWrapper responseWrapper = BufferedResponseWrapperFactory.getInstance().createResponseWrapper(response);
		executeCommand(request,responseWrapper,context);
		
		try
		{
			// Flushed before getInputStream so the stream holds all the output the command
			// produced.
			responseWrapper.flushBuffer();

			// Read after executeCommand so anything stored under this key during it is seen;
			// removing it keeps it out of later use of the request.
			InputStream annotationStream = (InputStream)request.getAttribute("TranscodingFilterAnnotationStream");
			request.removeAttribute("TranscodingFilterAnnotationStream");
	
			InputStream transcodedStream = (new ServiceStub()).transcode(request, response, 
							responseWrapper.getInputStream());
			// Decoded with the response encoding, the same encoding passed to the transcoding
			// service.
			IOSupport.writeReaderToWriter(
				new InputStreamReader(transcodedStream,response.getCharacterEncoding()),
				response.getWriter()
			);
			if (annotationStream != null)
			{
				IOSupport.writeReaderToWriter(new InputStreamReader(annotationStream), response.getWriter());
			}
		}
		catch (IOException e)
		{
			// I/O errors are logged, not rethrown, so execute returns without a PortletException
			// and any output already written stays as is.
			s_traceLogger.error( methodName+" - Error while transcoding",e);
		}
	}
	
	protected void trace( String method, String message )
	{
		s_traceLogger.trace(method+" - "+message);
	}
	
	protected boolean isDebugOn()
	{
		return s_traceLogger.isTraceEnabled();
	}	
	
	protected abstract void executeCommand ( RenderRequest request, RenderResponse response, ViewCommandExecutionContext context ) throws PortletException;
}
