package com.ibm.portal.struts.portlet;

/**
 * Thrown when a request chains more actions than the configured maximum allows.
 */
public class MaxChainingExceededException extends StrutsException {

    public MaxChainingExceededException() {
        super("The maximum number of chained actions was exceeded");
    }
}
