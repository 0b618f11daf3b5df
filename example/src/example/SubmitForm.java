/*
 * Struts form bean carrying a name and a greeting; its validate method reports an error under the
 * name property when the name is null or only whitespace, and leaves the greeting unchecked.
 */
package example;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The example's form: a required name and an optional greeting.
 */
public class SubmitForm extends ActionForm {

    private String name;

    /**
     * Preset to Hello, so the greeting stays Hello unless setGreeting replaces it.
     */
    private String greeting = "Hello";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        // Trimming first makes a name of only spaces, such as three blanks, count as empty; an
        // ActionErrors returned with nothing added means the form passed.
        if (name == null || name.trim().length() == 0) {
            errors.add("name", new ActionError("error.name.required"));
        }
        return errors;
    }
}
