/*
 * Turns failures into integer return codes and keeps the last non-JmsPlsException throwable in
 * static state, so that a later get_exception call can return it as a SYS.AQ$_JMS_EXCEPTION
 * object. This state is shared by every caller in the JVM and is never cleared, so get_exception
 * reports the most recent such failure even after later successful calls.
 */
package oracle.jakarta.jms.plsql;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

public class ExceptionHandler
{
    private static Throwable lastExp = null;
    private static Connection db_conn = null;
    private static Object[] nullAttribs = {null, null, null, null};
    private static int errNum = 0;

    /**
     * nullInd[0] is 1 with an all-null struct when nothing was recorded, and 0 when exp[0] carries
     * id 0, class name, message and stack trace; the connection is fetched once and cached in
     * db_conn.
     */
    public static int get_exception(oracle.jdbc.OracleStruct[] exp, int[] nullInd)
    {
        try
        {
            if (db_conn == null)
                db_conn = ResourceMgr.getConnection();
            if (lastExp == null)
            {
                nullInd[0] = 1;
                exp[0] = (oracle.jdbc.OracleStruct)
                             db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", nullAttribs);
            }
            else
            {
                nullInd[0] = 0;
                Integer id = new Integer(0);
                String clsName = lastExp.getClass().getName();
                String errorMsg = lastExp.getMessage();
                StringWriter sw = new StringWriter();
                lastExp.printStackTrace(new PrintWriter(sw));
                String stack = sw.toString();

                Object[] attribs = {id, clsName, errorMsg, stack};
                exp[0] = (oracle.jdbc.OracleStruct)
                             db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", attribs);
            }
        }
        catch (Throwable t)
        {
            // A second failure here is swallowed so that the error code below is still returned.
            try
            {
                nullInd[0] = 1;
                exp[0] = (oracle.jdbc.OracleStruct)
                             db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", nullAttribs);
            }
            catch (Throwable t1) {}            
            return Constants.ERROR_JAVA_EXCEPTION;
        }
        return 0;
    }

    /**
     * A JmsPlsException reports its own code and leaves lastExp unchanged; anything else is stored
     * as lastExp and reported as -24197.
     */
    public static int getErrorCode( Throwable t )
    {
        if( t instanceof JmsPlsException )
        {
            errNum = ((JmsPlsException)t).getErrorCode();
            return errNum;
        }
        else
        {
            lastExp = t;
            errNum = Constants.ERROR_JAVA_EXCEPTION;
            return errNum;
        }
    }

    /**
     * Empty when no throwable has been recorded; errNum can come from a later JmsPlsException than
     * lastExp, giving text such as "Error code -24198, java.io.IOException: x, Caused by null".
     */
    public static String getErrorText(  )
    {
        String errText = "";
        
        if( lastExp != null )
            errText = "Error code " + errNum + ", " + lastExp.toString() + ", Caused by " +
            lastExp.getCause();
            
        return errText;
    }

}
