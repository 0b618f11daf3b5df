package com.ibm.portal.struts.action;

import org.apache.struts.action.ActionForward;

/**
* This class is used as a return code and must never be used a means to invoke command.
*/
public class NotImplementedForward extends ActionForward {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";
 	/**
 	* Default Constructor. Sets path to null and redirect to false.
 	*/
	public NotImplementedForward() {
		// Sentinel only: its path is null and redirect is false, so it names no destination.
		super( null, false );
	}
}
