package com.ibm.wps.portlets.struts.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The framework's trace logger for one class. Records are written through commons-logging at
 * the matching level; calls made while their level is off write nothing.
 */
public class WpsStrutsTraceLogger
{
    /** Detailed flow: entries, exits and intermediate values. */
    public static final int TRACE = 1;

    /** Conditions that are unexpected but not fatal. */
    public static final int WARN = 2;

    /** Failures. */
    public static final int ERROR = 3;

    private final Log m_log;

    public WpsStrutsTraceLogger(Class loggedClass)
    {
        m_log = LogFactory.getLog(loggedClass);
    }

    /**
     * @return true when records of the given level are written
     */
    public boolean isLogging(int level)
    {
        switch (level)
        {
            case TRACE:
                return m_log.isTraceEnabled();
            case WARN:
                return m_log.isWarnEnabled();
            case ERROR:
                return m_log.isErrorEnabled();
            default:
                return false;
        }
    }

    public void entry(int level, String method)
    {
        write(level, method, "entry", null);
    }

    public void exit(int level, String method)
    {
        write(level, method, "exit", null);
    }

    public void text(int level, String method, String msg)
    {
        write(level, method, msg, null);
    }

    public void text(int level, String method, String msg, Throwable t)
    {
        write(level, method, msg, t);
    }

    /**
     * Writes the message together with the stack of the calling code.
     */
    public void stackTrace(int level, String method, String msg)
    {
        write(level, method, msg, new Throwable("stack trace"));
    }

    private void write(int level, String method, String msg, Throwable t)
    {
        if (!isLogging(level))
        {
            return;
        }
        String record = method + " - " + msg;
        String caller = StrutsLog.getCallerInfo();
        if (caller != null)
        {
            record = "[" + caller + "] " + record;
        }
        switch (level)
        {
            case TRACE:
                m_log.trace(record, t);
                break;
            case WARN:
                m_log.warn(record, t);
                break;
            default:
                m_log.error(record, t);
                break;
        }
    }
}
