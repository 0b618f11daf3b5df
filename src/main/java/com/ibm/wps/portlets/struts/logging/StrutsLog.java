package com.ibm.wps.portlets.struts.logging;

/**
 * Switches for the framework's trace records. With caller info on, every record names the
 * class and method that called the trace logger, found from the current stack.
 */
public class StrutsLog
{
    private static volatile boolean s_determineCallerInfo = false;

    /**
     * Turns the naming of the calling class and method in trace records on or off.
     */
    public static void setDetermineCallerInfo(boolean determineCallerInfo)
    {
        s_determineCallerInfo = determineCallerInfo;
    }

    /**
     * @return "class.method" of the first stack frame outside the logging classes, or null when
     *         caller info is off or the stack is not available
     */
    static String getCallerInfo()
    {
        if (!s_determineCallerInfo)
        {
            return null;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++)
        {
            String className = stack[i].getClassName();
            if (!className.equals(StrutsLog.class.getName())
                && !className.equals(WpsStrutsTraceLogger.class.getName()))
            {
                return className + "." + stack[i].getMethodName();
            }
        }
        return null;
    }
}
