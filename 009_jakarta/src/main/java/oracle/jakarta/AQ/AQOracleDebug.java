/*
 * Static diagnostic output shared by the AQ classes, written to the PrintWriter returned by
 * AQDriverManager.getPrintWriter(). Two independent switches gate it: the DEBUG flag controls
 * print and println, while TRACE_LEVEL controls trace and traceEx, so turning one on does not
 * enable the other.
 */
package oracle.jakarta.AQ;

import java.io.PrintWriter;

public class AQOracleDebug
{
    public static boolean DEBUG = false;

    /**
     * Current verbosity, kept within 0 to 5 by setTraceLevel; at 0 every trace call made with a
     * positive level is suppressed.
     */
    private static int TRACE_LEVEL = 0;
    
    public static final int AQ_ORA_TR1 = 1;
    public static final int AQ_ORA_TR2 = 2;
    public static final int AQ_ORA_TR3 = 3;
    public static final int AQ_ORA_TR4 = 4;
    public static final int AQ_ORA_TR5 = 5;

    public static void setDebug(boolean val) 
    {
        DEBUG = val;
    }
    
    public static void setTraceLevel(int level)
    {
        // Out-of-range values are clamped rather than rejected, e.g. 9 becomes 5 and -2 becomes 0.
        if (level > 5)
            TRACE_LEVEL = 5;
        else if (level < 0)
            TRACE_LEVEL = 0;
        else TRACE_LEVEL = level;
    }
    
    public static void trace(int trace_level, String component, String message)
    {
	PrintWriter logstream = AQDriverManager.getPrintWriter();
        // A message is written when its level is at or below the configured one; with TRACE_LEVEL
        // 3, AQ_ORA_TR3 calls print and AQ_ORA_TR5 calls do not.
        if (TRACE_LEVEL >= trace_level)
        {
            logstream.println(Thread.currentThread().getName() + "  " +
                              component + ":  " + message);
            logstream.flush();
        }
    }

    public static void traceEx(int trace_level, String message, Exception ex)
    {
	PrintWriter logstream = AQDriverManager.getPrintWriter();
        if (TRACE_LEVEL >= trace_level)
        {
            logstream.println(Thread.currentThread().getName() + "  " +
                              message + ": Exception: " + ex);
            // The stack trace is added only at level 5 when an exception was passed; below that
            // only the exception's string form appears.
            if (TRACE_LEVEL >= 5)
            {
                if (ex != null) ex.printStackTrace(logstream);
            }
            logstream.flush();
        }
    }       
    
    public static void print(String message)
    {
	PrintWriter logstream = AQDriverManager.getPrintWriter();
        // Gated by DEBUG alone, and unlike println it adds no thread name and no line end, so
        // successive calls join on one line.
        if (DEBUG)
        {
            logstream.print(message);
            logstream.flush();
        }
    }
    
    public static void println(String message)
    {
    	PrintWriter logstream = AQDriverManager.getPrintWriter();
        if (DEBUG)
        {
            logstream.println(Thread.currentThread().getName() + "  " +
                              message);
            logstream.flush();
        }
    }
    
    
}
