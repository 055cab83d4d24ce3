package oracle.jakarta.jms;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.jakarta.AQ.AQOracleDebug;

/**
 * Trace and debug output for the JMS layer. The trace level ranges from
 * AQ_ORA_TR0 to AQ_ORA_TR6; a higher level traces more. AQ_ORA_TRx 
 * constants are made available to developers that would like to 
 * selectively choose the appropriate trace level for a particular message.
 */

public class AQjmsOracleDebug 
{
  // Destination of trace and debug messages
  // By default send messages to System.out
  static OutputStream logstream = null;
  static PrintWriter pstream = null;
  
  public static boolean DEBUG = false;

  private static int TRACE_LEVEL = 0; /* Choose trace_level 0 as default */

  public static final int AQ_ORA_TR0 = 0;
  public static final int AQ_ORA_TR1 = 1;
  public static final int AQ_ORA_TR2 = 2;
  public static final int AQ_ORA_TR3 = 3;
  public static final int AQ_ORA_TR4 = 4;
  public static final int AQ_ORA_TR5 = 5;
  public static final int AQ_ORA_TR6 = 6;

  static
  {
    //-- see if a trace level has been set at startup --//
    TRACE_LEVEL = Integer.getInteger("oracle.jakarta.jms.traceLevel", 0).intValue();

    try
    {
      // If the trace file cannot be opened, output falls back to System.out instead of failing
      // class initialisation.
      String tracefile = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.traceFile");
      if (tracefile != null)
        logstream = new FileOutputStream(tracefile);
      else
        logstream = System.out;
    }
    catch (Exception e)
    {
      logstream = System.out;
    }

    // Every trace method writes through pstream, so it must exist before any trace call.
    pstream = new PrintWriter(logstream);
    
    /* Register the AQjmsEnableDebugMBean */
    try{
       MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

       AQjmsEnableDebugMBean debugBean = new AQjmsEnableDebug(); 
       ObjectName name = new ObjectName("oracle.jakarta.jms:type=AQjmsEnableDebugMBean");
       // The name is registered only once per platform MBean server, so a second class loader
       // loading this class does not fail. Registration errors are printed and ignored.
       if (!mbs.isRegistered(name))
       {
          mbs.registerMBean(debugBean, name);
       }
    }catch (Exception e) {
        System.out.println("Exception while registering AQjmsEnableDebugMBean: " + e.getMessage()); 
        e.printStackTrace();
    }
  }

  // Make constructor private, should be called only through static methods.
  private AQjmsOracleDebug()
  {
  }

  /**
   * Turns on/off all debugging.  DEBUG is set to
   * true or false.
   *
   * @param val specifies the boolean value true or false.
   */
  public static void setDebug(boolean val)
  {
    DEBUG = val;
        // Call static AQOracleDebug Class's setDebug method as well
        AQOracleDebug.setDebug(val);
  }

  /**
   *  Allows user to set global trace level.
   */
  public static void setTraceLevel(int level)
  {
    // The local level is clamped to 0..6, but the raw value is forwarded to AQOracleDebug. For
    // example, 9 stores 6 here and passes 9 on.
    if (level > 6)
      TRACE_LEVEL = 6;
    else if(level < 0)
      TRACE_LEVEL = 0;
    else
      TRACE_LEVEL = level;

       // Call static AQOracleDebug Class's setTraceLevel method as well
      AQOracleDebug.setTraceLevel(level);
  }

  /**
   *  Allows user to get global trace level.
   */
  public static int getTraceLevel()
  {
    return TRACE_LEVEL;
  }

  /**
   * Allows user to get the logstream.
   */ 
  public static OutputStream getLogStream()
  {
    return logstream;
  }

  /**
   * Allows user to set the outputstream attribute. All trace messages will
   * be sent to the specified logstream.
   *
   * @param  output_stream is used as the destination for trace messages.
   */ 
  public static void setLogStream(OutputStream output_stream)
  {
    logstream = output_stream;
    // The old writer is neither flushed nor closed. Replacing the stream only redirects later
    // output.
    pstream = new PrintWriter(logstream);
  }

  /* used  by all the classes for tracing */ 
  static void trace(int trace_level, String component, String message)
  {
    // Level-6 messages also print when syncDebug() is on, even if TRACE_LEVEL is lower. Timestamps
    // appear only at TRACE_LEVEL 4 and above.
    if (TRACE_LEVEL >= trace_level || 
           (trace_level == 6 && AQjmsConstants.syncDebug()))
    {
      pstream.println(Thread.currentThread().getName() +
                      (TRACE_LEVEL >= 4 ? " [" + (new Date(System.currentTimeMillis())).toString() + "] " : "  ") +
                      component + ":  " + message);
      pstream.flush();
    }
  }

  static void traceEx(int trace_level, String message, Throwable ex)
  {
    if (TRACE_LEVEL >= trace_level ||
           (trace_level == 6 && AQjmsConstants.syncDebug()))
    {
      pstream.println(Thread.currentThread().getName() +
                      (TRACE_LEVEL >= 4 ? " [" + (new Date(System.currentTimeMillis())).toString() + "] " : "  ") +
                      message + ": "  + "Exception: " + ex);
      // Stack traces are written only at level 5 or higher, and never for a null exception.
      if (TRACE_LEVEL >= 5 && ex != null)
        ex.printStackTrace(pstream);
      pstream.flush();
    }
  }

  static void traceErr(int trace_level, String message, Error err)
  {
    if (TRACE_LEVEL >= trace_level ||
           (trace_level == 6 && AQjmsConstants.syncDebug()))
    {
      pstream.println(Thread.currentThread().getName() +
                      (TRACE_LEVEL >= 4 ? " [" + (new Date(System.currentTimeMillis())).toString() + "] " : "  ") +
                      message + ": "  + "Error: " + err);
      if (TRACE_LEVEL >= 5 && err != null)
        err.printStackTrace(pstream);
      pstream.flush();
    }
  }

  /**
   * Prints the string passed in to the outputstream when debugging is on. 
   */
  static void print(String message)
  {
    // print and println ignore TRACE_LEVEL and depend only on DEBUG.
    if (DEBUG == true) 
    {
      pstream.print(message);
      pstream.flush();
    }
  }

  /**
   * Prints the string passed in to the outputstream when debugging is on,
   * prefixed with the thread name. A line separator is appended to the 
   * end of the string.
   */
  static void println(String message)
  {
    if (DEBUG == true) 
    {
      pstream.println(Thread.currentThread().getName() + "  " + message);
      pstream.flush();
    }
  }
}
