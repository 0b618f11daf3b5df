package com.ibm.wps.standard.struts.taglib.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * A tag that dumps the session attributes and their
 * (serialized) sizes as an HTML list.
 * 
 */
public class DumpSessionTag extends BodyTagSupport {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-B88, "
            + "(C) Copyright Example Corp. 2002 - All Rights reserved.";

    /**
     * doStartTag
     * 
     * @return int
     * @throws JspException
     */
    public int doStartTag() throws JspException {

        StringBuffer output = new StringBuffer();

        output.append("<p>");

        HttpSession session = pageContext.getSession();

        int totalsize = 0;

        output.append("<b>");
        output.append(session.getClass().getName());
        output.append("</b>");

        output.append("<ol>");
        for (Enumeration e = session.getAttributeNames();
            e.hasMoreElements();
            ) {

            String key = (String) e.nextElement();

            output.append("<li>");
            output.append(escapeHtml(key));

            Object value = session.getAttribute(key);

            if (value instanceof String) {
                String sValue = (String) value;
                output.append("=");

                // String values add their character count, not a serialized byte size, so the
                // total mixes characters with bytes.
                totalsize += sValue.length();

                output.append(escapeHtml(sValue));
            } else {
                // When serialization throws, sizeOfObject gives 0, so such a value adds nothing to
                // the total.
                int size = sizeOfObject(value);

                totalsize += size;
                output.append("(");
                output.append(size);
                output.append(")");
            }

            output.append("</li>");
        }

        output.append("</ol>");

        output.append("</br>");
        output.append("<b>Size is ");
        output.append(totalsize);

        output.append("</b>");

        /* to get the portlet scope attributes */

        ServletRequest request = pageContext.getRequest();

        // Portlet scope is listed only for portlet requests; its sizes are shown per entry but
        // never added to totalsize.
        if (request instanceof PortletRequest) {

            PortletRequest portletRequest = (PortletRequest) request;

            PortletSession portletSession = portletRequest.getPortletSession();

            output.append("</br>");
            output.append("<b>Portlet Scope Attributes</b>");
            output.append("</br>");

            output.append("<b>");
            output.append(portletSession.getClass().getName());
            output.append("</b>");
            output.append("</br>");
            output.append("<ol>");
            /* list the attributes in portlet scope */

            for (Enumeration e = portletSession.getAttributeNames(PortletSession.PORTLET_SCOPE);
                e.hasMoreElements();
                ) {

                String key = (String) e.nextElement();

                output.append("<li>");

                output.append(escapeHtml(key));
                // Read with the same scope as the enumeration, so every listed name is looked up
                // in portlet scope.
                Object value = portletSession.getAttribute(key, PortletSession.PORTLET_SCOPE);

                if (value instanceof String) {
                    String sValue = (String) value;
                    output.append("=");
                    output.append(escapeHtml(sValue));
                } else {
                    int size = sizeOfObject(value);
                    output.append("(");
                    output.append(size);
                    output.append(")");
                }

                output.append("</li>");
            }
            output.append("</ol>");
        }

        JspWriter out = pageContext.getOut();
        try {
            out.print(output.toString());
        } catch (IOException e1) {
            throw new JspException(e1.getMessage(), e1);
        }
        // The tag body is written after the lists, inside the paragraph that doEndTag closes.
        return Tag.EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        StringBuffer output = new StringBuffer();
        output.append("</p>");
        JspWriter out = pageContext.getOut();
        try {
            out.print(output.toString());
        } catch (IOException e1) {
            throw new JspException(e1.getMessage(), e1);
        }
        return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
    }

    /**
     * Simple utility. Used to find the size of the object. 
     * This is an estimation is solely based on the size of the 
     * Object, as it was serialized. It not the actual "in-memory" 
     * size of the object. 
     * @param o the Object to calculate the size for
     * @return what the serialized size of the object is as an integer.
     */
    private int sizeOfObject(Object o) {
        int size = 0;

        try {
            // 5000 is only the starting capacity; the array grows for larger objects.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(5000);
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // This flush pushes the stream header through, so every reported size includes those
            // header bytes along with the object.
            out.flush();
            out.writeObject(o);
            // BufferedOutputStream holds bytes until flushed; without this flush baos could be
            // missing part of the object.
            out.flush();
            size = baos.toByteArray().length;
        } catch (Exception e) {
        }

        return size;
    }

    /**
     * Escapes the HTML special characters of a text written into the page.
     * @param s the text, may be null
     * @return the escaped text
     */
    private static String escapeHtml(String s) {
        // Null comes back as null, which StringBuffer.append then writes as "null".
        if (s == null) {
            return s;
        }
        // Each of the five characters becomes its entity so keys and values cannot open or close
        // markup, e.g. "a<b" becomes "a&lt;b".
        StringBuffer escaped = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
