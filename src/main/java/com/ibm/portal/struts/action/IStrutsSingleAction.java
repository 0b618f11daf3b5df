package com.ibm.portal.struts.action;

/**
 * Marker interface; StrutsAction flags actions implementing it with a render parameter.
 */

public interface IStrutsSingleAction {
}
