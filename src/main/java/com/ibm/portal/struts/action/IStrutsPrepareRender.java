package com.ibm.portal.struts.action;

/**
 * Marker interface; an action implementing it is not run when requested but
 * saved as a view command and run at every render.
 */

public interface IStrutsPrepareRender {
}
