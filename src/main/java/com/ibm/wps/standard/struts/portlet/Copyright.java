package com.ibm.wps.standard.struts.portlet;

/**
 * LONG holds exactly the same text as SHORT.
 */
public class Copyright {

   /**
    * short defintion of copyright.
    */
   public static final String SHORT = "Licensed Materials - Property of IBM, 5724-B88, (C) Copyright IBM Corp. 2002 - All Rights reserved.";

   /**
    * long version of copyright.
    */
   public static final String LONG = SHORT;
}
