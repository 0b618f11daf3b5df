package com.ibm.portal.struts.action;

import org.apache.struts.action.ActionForward;

/**
 * Extended ActionForward that provides additional behavior.
 */
public class StrutsActionForward extends ActionForward 
{

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";
  /**
  * Default Constructor. Sets path to null and redirect to false.
  */
  public StrutsActionForward() {
	  // No path and no redirect. The path is expected to be set later.
	  super( null, false );
  }

  /**
  * Construct a forward with a given PATH, without redirect
  * @param path path to go to.
  */
  public StrutsActionForward(String path) {
	  // Redirect defaults to false, so the path is forwarded to, not redirected.
	  super( path, false );
  }

  /**
  * Construct a forward with a given PATH, 
  * @param path path to go to
  * @param redirect whether to redirect
  */
  public StrutsActionForward( String path, boolean redirect ) {
	  super( path, redirect );
  }

  /**
   * Defaults to false, so a forward keeps its form across mode changes unless this is set.
   */
  protected boolean removeOnModeChange = false;

  /**
  * Sets whether the form of this forward is to be removed on a mode change
  * @param removeOnModeChange boolean indicating that the form should be removed
  */
  public void setRemoveOnModeChange( boolean removeOnModeChange ) {
  	this.removeOnModeChange = removeOnModeChange;
  }

  /**
  * Check the current value of this property
  * @return a boolean indicating that the program needs to remove the form that is a member of this forward.
  */
  public boolean getRemoveOnModeChange() {
  	return this.removeOnModeChange;
  }
}
