package testapps.client;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Puts the title field, read from the request, and the uploaded file's text into the form.
 */
public class UploadAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        UploadForm upload = (UploadForm) form;
        upload.setText(request.getParameter("title") + ": " + new String(upload.getFile().getFileData(), "UTF-8"));
        return mapping.findForward("done");
    }
}
