package testapps.views;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/** Adds a greeting made from the definition's title to the component context. */
public class GreetingController extends ControllerSupport {

    public void perform(ComponentContext context, HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) {
        context.putAttribute("greeting", "Hello " + context.getAttribute("title"));
    }
}
