/*
 * Calls the adapter utilities and wrappers directly on Spring portlet and servlet mocks and checks
 * their visible rules. Each test builds its own mock request, so no state passes from one test to
 * the next. Where a test flips a wrapper flag (escaping, redirect, session mode, processing
 * phase), the checks after the flip read the changed wrapper, so the order of steps inside a test
 * matters.
 */
package com.ibm.wps.struts.pluto.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;

/**
 * Rules of the adapter layer that Struts and the framework rest on, called directly: path
 * encoding, the request wrapper's parameters, attributes, session and method, modes, client facts
 * and the search for the most specific file.
 */
public class BaseImplUtilRulesTest
{
    @Test
    public void encodedPathWithQueryDecodesBackAndDecodingItAgainChangesNothing()
    {
        // The path holds every character the encoding must carry: '?', '=', '&', a plus, a space
        // and a non-ASCII letter. The space becomes %20, the plus %2B and the letter its two UTF-8
        // bytes.
        String path = "/find.do?q=a+b c&city=Z\u00fcrich";
        String encoded = BaseImplUtil.encode(path, null);
        assertEquals("/find.do%3Fq%3Da%2Bb%20c%26city%3DZ%C3%BCrich", encoded);
        String decoded = BaseImplUtil.decode(encoded, null);
        assertEquals(path, decoded);
        // StrutsPortlet and PathData may decode one value twice
        assertEquals(path, BaseImplUtil.decode(decoded, null));
        // A lone '%' with no hex digits after it comes back unchanged instead of failing.
        assertEquals("/stock.do?rise=5%", BaseImplUtil.decode("/stock.do?rise=5%", null));
    }

    @Test
    public void parametersAreSeededAddedEscapedAndOnlyAddedOnesShowWhenRedirected()
    {
        MockRenderRequest portletRequest = new MockRenderRequest();
        portletRequest.setParameter("name", "Ann");
        portletRequest.setParameter("colour", new String[] { "red", "blue" });
        StrutsPortletRequestWrapper wrapper =
            (StrutsPortletRequestWrapper) BaseImplUtil.createPortletRequestWrapper(portletRequest);
        Map added = new HashMap();
        added.put("name", "Bob");
        added.put("text", "<b class=\"x\">Tom & Jerry's</b>");
        // An added value replaces the seeded one of the same name and keeps its place, and new
        // names go after the seeded ones, which gives the order name, colour, text.
        BaseImplUtil.addParameters(wrapper, added);

        assertEquals("Bob", wrapper.getParameter("name"));
        assertArrayEquals(new String[] { "red", "blue" }, wrapper.getParameterValues("colour"));
        assertEquals(Arrays.asList("name", "colour", "text"), Collections.list(wrapper.getParameterNames()));

        wrapper.setSecurityCssProtection(true);
        String escaped = "&lt;b class=&quot;x&quot;&gt;Tom &amp; Jerry&#39;s&lt;/b&gt;";
        assertEquals(escaped, wrapper.getParameter("text"));
        assertEquals(escaped, ((String[]) wrapper.getParameterMap().get("text"))[0]);
        // the map the framework saves and restores keeps the values as they came
        assertEquals("<b class=\"x\">Tom & Jerry's</b>", ((String[]) BaseImplUtil.getParameterMap(wrapper).get("text"))[0]);

        // While redirected, only names given to addParameters show, so the seeded 'colour'
        // disappears but the replaced 'name' stays.
        wrapper.setRedirected(true);
        assertEquals(Arrays.asList("name", "text"), Collections.list(wrapper.getParameterNames()));
        assertNull(wrapper.getParameterValues("colour"));
    }

    @Test
    public void attributesAndSessionAreThePortletRequestsAndTheMethodFollowsThePhase()
    {
        MockRenderRequest portletRequest = new MockRenderRequest();
        MockPortletSession portletSession = new MockPortletSession();
        portletRequest.setSession(portletSession);
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        StrutsRenderRequestWrapper wrapper = new StrutsRenderRequestWrapper(servletRequest, portletRequest);

        // The wrapper answers the portlet request attribute with itself. Other attributes are
        // shared both ways with the portlet request, and setting one to null removes it there.
        assertSame(wrapper, wrapper.getAttribute("javax.portlet.request"));
        wrapper.setAttribute("bean", "set through the wrapper");
        portletRequest.setAttribute("other", "set on the portlet request");
        assertEquals("set through the wrapper", portletRequest.getAttribute("bean"));
        assertEquals("set on the portlet request", wrapper.getAttribute("other"));
        wrapper.setAttribute("bean", null);
        assertNull(portletRequest.getAttribute("bean"));

        // The same name is set in both scopes, so reading 'shared' proves the servlet-style
        // session reads the application scope; its writes land there too.
        portletSession.setAttribute("cart", "shared", PortletSession.APPLICATION_SCOPE);
        portletSession.setAttribute("cart", "portlet's own", PortletSession.PORTLET_SCOPE);
        HttpSession session = wrapper.getSession();
        assertEquals("shared", session.getAttribute("cart"));
        session.setAttribute("user", "Ann");
        assertEquals("Ann", portletSession.getAttribute("user", PortletSession.APPLICATION_SCOPE));
        wrapper.setPortletSessionMode(false);
        assertSame(servletRequest.getSession(), wrapper.getSession());

        // The method is derived from the phase number: 2 gives POST and 1 gives GET.
        wrapper.setProcessingPhase(2);
        assertEquals("POST", wrapper.getMethod());
        wrapper.setProcessingPhase(1);
        assertEquals("GET", wrapper.getMethod());
    }

    @Test
    public void modesAreTheConstantsAndClientFactsComeFromContentTypeUserAgentAndUserInfo()
    {
        MockRenderRequest request = new MockRenderRequest();
        for (PortletMode mode : new PortletMode[] { PortletMode.VIEW, PortletMode.EDIT, PortletMode.HELP })
        {
            // Each mode is a new object equal to its constant, and assertSame shows getPortletMode
            // hands back the shared constant; an unknown mode such as 'config' only comes back
            // equal.
            request.setPortletMode(new PortletMode(mode.toString()));
            assertSame(mode, BaseImplUtil.getPortletMode(request));
        }
        request.setPortletMode(new PortletMode("config"));
        assertEquals(new PortletMode("config"), BaseImplUtil.getPortletMode(request));

        String[][] markups = { { "text/html; charset=UTF-8", "html" }, { "text/vnd.wap.wml", "wml" },
            { "application/xhtml+xml", "xhtml" }, { "text/plain", "plain" } };
        for (String[] markup : markups)
        {
            // Each call makes its type the preferred one, and the name depends on the type alone,
            // so the charset parameter still yields 'html'.
            request.addPreferredResponseContentType(markup[0]);
            assertEquals(markup[1], BaseImplUtil.getMarkupName(request));
        }

        // With no user-agent all three facts are null. With one, the vendor is taken from before
        // the slash, the version from after it, and the model from the first token inside the
        // parentheses.
        assertNull(BaseImplUtil.getManufacturer(request));
        assertNull(BaseImplUtil.getVersion(request));
        assertNull(BaseImplUtil.getModel(request));
        request.setProperty("user-agent", "Nokia/6.1 (N95; Series60)");
        assertEquals("Nokia", BaseImplUtil.getManufacturer(request));
        assertEquals("6.1", BaseImplUtil.getVersion(request));
        assertEquals("N95", BaseImplUtil.getModel(request));

        // WpsStrutsUtil.isUserInGroup loops over the groups: none is an empty array
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        // getCommonNameGroups reaches the portlet request through this attribute; a missing and an
        // empty user info map both give length 0.
        servletRequest.setAttribute("javax.portlet.request", request);
        assertEquals(0, BaseImplUtil.getCommonNameGroups(servletRequest).length);
        request.setAttribute(PortletRequest.USER_INFO, new HashMap());
        assertEquals(0, BaseImplUtil.getCommonNameGroups(servletRequest).length);
    }

    @Test
    public void searchPathGivesTheMostSpecificCandidateFirstAndFindFileTheFirstThatExists()
    {
        MockRenderRequest request = new MockRenderRequest(PortletMode.EDIT);
        request.addPreferredResponseContentType("text/vnd.wap.wml");
        request.setProperty("user-agent", "Nokia/6.1 (N95; Series60)");
        HashMap labels = new HashMap();
        labels.put(PortletMode.EDIT, "editing");
        // Spaces around the names are trimmed, and the listed order sets the directory order in
        // each candidate.
        ArrayList searchPath = BaseImplUtil.parseSearchPath(" markupName, mode ,model");

        // The candidates drop the last directory one at a time: 'wml' from the content type,
        // 'editing' as the label for edit mode, then the model token. The bare '/page.jsp' is not
        // among them.
        ClientPathDispenser dispenser = new ClientPathDispenser(searchPath, PortletMode.EDIT, request, "page.jsp", labels);
        List candidates = new ArrayList();
        while (dispenser.hasNext())
        {
            candidates.add(dispenser.next());
        }
        assertEquals(Arrays.asList("/wml/editing/N95/page.jsp", "/wml/editing/page.jsp", "/wml/page.jsp"), candidates);

        final Set files = new HashSet(Arrays.asList("/page.jsp", "/wml/page.jsp", "/wml/editing/page.jsp"));
        MockPortletContext context = new MockPortletContext()
        {
            public InputStream getResourceAsStream(String path)
            {
                // A path counts as present when the context can open it, and an empty stream is
                // enough.
                return files.contains(path) ? new ByteArrayInputStream(new byte[0]) : null;
            }
        };
        // findFile returns the deepest candidate that exists. With those removed it falls back to
        // the path as given, and with no files at all it returns null.
        assertEquals("/wml/editing/page.jsp", BaseImplUtil.findFile("/page.jsp", request, context, searchPath, labels));
        files.remove("/wml/editing/page.jsp");
        files.remove("/wml/page.jsp");
        assertEquals("/page.jsp", BaseImplUtil.findFile("/page.jsp", request, context, searchPath, labels));
        files.clear();
        assertNull(BaseImplUtil.findFile("/page.jsp", request, context, searchPath, labels));
    }
}
