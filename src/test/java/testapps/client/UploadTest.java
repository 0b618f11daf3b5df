/*
 * Sends one multipart action with a title and the file note.txt to fileapp, then a plain render,
 * and expects the same filled view from both, so the form bean outlives the action request.
 */
package testapps.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * A multipart action request fills the form bean's FormFile; the render shows it.
 */
public class UploadTest
{
    @Test
    public void uploadedFileFillsTheFormAndStaysThroughRenders() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/fileapp",
            "action spf_ActionName=spf_ActionListener spf_strutsAction=/upload.do title=Notes file=@note.txt",
            "render");
        // note.txt holds the 12 bytes "hello upload", and text is the title, a colon and that
        // content, as UploadAction joins them.
        String view = "[render File view normal]\n[include /done.jsp]\n"
            + "  uploadForm = testapps.client.UploadForm {file=note.txt (12 bytes), text=Notes: hello upload, title=Notes}\n";
        assertEquals(view + view, out);
    }
}
