/*
 * Form bean for the upload test: Struts fills title and file from the multipart request through
 * the setters, UploadAction sets text from them, and the view prints all three.
 */
package testapps.client;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * A title, an uploaded file and the file's text.
 */
public class UploadForm extends ActionForm {
    private String title;

    private FormFile file;

    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
