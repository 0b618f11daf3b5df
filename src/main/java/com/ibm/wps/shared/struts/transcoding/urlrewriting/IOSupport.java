package com.ibm.wps.shared.struts.transcoding.urlrewriting;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers for transcoding.
 */
public class IOSupport
{
    /**
     * Copies all characters of the reader to the writer and flushes the writer. Neither is
     * closed.
     */
    public static void writeReaderToWriter(Reader reader, Writer writer) throws IOException
    {
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1)
        {
            writer.write(buffer, 0, count);
        }
        writer.flush();
    }
}
