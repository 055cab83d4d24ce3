package oracle.jakarta.AQ;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Holds the registered AQ drivers and the print writer that AQOracleDebug traces to.
 */
public class AQDriverManager
{
  private static final Vector<AQDriver> drivers = new Vector<AQDriver>();
  /**
   * Autoflush is on, so each println reaches System.err at once.
   */
  private static PrintWriter logstream = new PrintWriter(System.err, true);
  private static boolean stmt_caching = false;

  public static void registerDriver(AQDriver driver)
  {
    // Duplicates are detected with equals and ignored.
    if (!drivers.contains(driver))
      drivers.addElement(driver);
  }

  public static PrintWriter getPrintWriter()
  {
    return logstream;
  }

  /**
   * Statement caching is off: the old AQ API closes its statements after each call.
   */
  public static boolean isStmtCachingEnabled()
  {
    return stmt_caching;
  }
}
