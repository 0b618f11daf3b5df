package com.ibm.wps.struts.pluto.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;

/**
 * Hands out the candidate paths of a search path for the current client, most
 * specific first. A search path is a list of tokens (<code>mode</code> or
 * <code>portletMode</code>, <code>markupName</code>, <code>locale</code>,
 * <code>manufacturer</code>, <code>model</code>, <code>version</code>); the
 * candidates are "/" + the values of the first n tokens joined by "/", n from
 * all tokens down to 1, each followed by the path when one is given. A token
 * without a value for the client is left out; so is an unknown token.
 */
public class ClientPathDispenser {

    private List m_candidates = new ArrayList();
    private int m_next = 0;

    /**
     * @param parsedSearchPath the tokens (see {@link BaseImplUtil#parseSearchPath(String)}); may be null
     * @param mode the portlet mode; the <code>mode</code> token gives its label from the mode mappings
     * @param request the portlet request, source of the client facts
     * @param path the path each candidate ends with; may be null
     * @param modeMappings PortletMode -> label; may be null (the mode's name is used)
     */
    public ClientPathDispenser(ArrayList parsedSearchPath, PortletMode mode, PortletRequest request,
            String path, HashMap modeMappings) {
        if (parsedSearchPath == null) {
            return;
        }
        List values = new ArrayList();
        for (int i = 0; i < parsedSearchPath.size(); i++) {
            values.add(getValue((String) parsedSearchPath.get(i), mode, request, modeMappings));
        }
        String suffix = "";
        if (path != null) {
            suffix = path.startsWith("/") ? path : "/" + path;
        }
        for (int n = values.size(); n > 0; n--) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < n; i++) {
                String value = (String) values.get(i);
                if (value != null && value.length() > 0) {
                    sb.append('/').append(value);
                }
            }
            if (sb.length() > 0) {
                String candidate = sb.append(suffix).toString();
                if (!m_candidates.contains(candidate)) {
                    m_candidates.add(candidate);
                }
            }
        }
    }

    /**
     * @return true while there are candidates left
     */
    public boolean hasNext() {
        return m_next < m_candidates.size();
    }

    /**
     * @return the next candidate path
     */
    public Object next() {
        return m_candidates.get(m_next++);
    }

    private static String getValue(String token, PortletMode mode, PortletRequest request, HashMap modeMappings) {
        if (token.equalsIgnoreCase("mode") || token.equalsIgnoreCase("portletMode")) {
            if (mode == null) {
                return null;
            }
            Object label = modeMappings != null ? modeMappings.get(mode) : null;
            return label != null ? label.toString() : mode.toString();
        }
        if (token.equalsIgnoreCase("markupName")) {
            return BaseImplUtil.getMarkupName(request);
        }
        if (token.equalsIgnoreCase("locale")) {
            return request.getLocale() != null ? request.getLocale().toString() : null;
        }
        if (token.equalsIgnoreCase("manufacturer")) {
            return BaseImplUtil.getManufacturer(request);
        }
        if (token.equalsIgnoreCase("model")) {
            return BaseImplUtil.getModel(request);
        }
        if (token.equalsIgnoreCase("version")) {
            return BaseImplUtil.getVersion(request);
        }
        return null;
    }
}
