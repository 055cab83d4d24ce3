/*
 * Registers one instance of itself with AQDriverManager when the class is loaded, and turns a JDBC
 * Connection into an AQOracleSession. acceptsObject lets a caller test whether an object is a
 * java.sql.Connection, while createAQSession wraps one and reports an AQ error for null or any
 * other kind of object.
 */
package oracle.jakarta.AQ;

import java.sql.Connection;

public class AQOracleDriver implements AQDriver
{
    static
    {
        try
        {
            // A registration failure is only traced at level 3 and then dropped, so loading the
            // class still completes.
            AQDriverManager.registerDriver(new AQOracleDriver());
        }
        catch (Exception ex)
        {
            AQOracleDebug.traceEx(AQOracleDebug.AQ_ORA_TR3,
                "Error during driver registration", ex);
        }
    }

    public AQSession createAQSession(Object conn) throws AQException
    {
        AQOracleSession aq_sess = null;
        Class cl = null;

        try
        {
            cl = Class.forName("java.sql.Connection");
        }
        catch (Exception ex)
        {
            AQUtil.throwAQEx(109);
        }

        //if object is null
        if (conn == null)
            AQUtil.throwAQEx(111);
        //if an instance of the desired class
        else if (cl.isInstance(conn))
            aq_sess = new AQOracleSession((Connection) conn);
        else
            AQUtil.throwAQEx(112);

        return aq_sess;
    }

    public boolean acceptsObject(Object conn) throws AQException
    {
        Class cl = null;

        // Null simply yields false here, whereas createAQSession reports an error for the same
        // input.
        if (conn == null)
            return false;

        try
        {
            cl = Class.forName("java.sql.Connection");
        }
        catch (Exception ex)
        {
            AQUtil.throwAQEx(109);
        }

        if (cl.isInstance(conn))
            return true;
        else
            return false;
    }

    public String toString()
    {
        return "AQ Oracle RDBMS driver 8.1.4";
    }

}
