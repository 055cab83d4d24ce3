package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;

import oracle.jdbc.internal.OracleConnection;

/**
 * The container for encapsulating DB connections.
 */
class AQjmsGeneralDBConnection
{
    // provider key used for the server-side driver, also when the URL is "jdbc:default:connection:".
    private static final String ORACLE_DRIVER_DEFAULT_URL = "jdbc:oracle:kprb:";

    // the AQjmsDBConnMgr which generated this container.
    private AQjmsDBConnMgr m_connMgr = null;

    // the database connection
    private Connection m_dbConn = null;

    // the xa connection
    private XAConnection m_xaConn = null;

    // flag defining whether DB connection is external or not.
    private boolean m_isExternal = false;

    // flag to force connection closed on explicit "close", even if external.
    private boolean m_force = false;

    // the provider key which specifies the DB instance the connection is associated with.
    // derived from the URL and upper-cased; it is either
    // "JDBC:ORACLE:KPRB:" for internal driver connections
    // the part of the URL starting at "@" for external driver connections
    final String providerKey;

    /**
     * Create a AQjmsGeneralDBConnection container for database connection.
     *
     * @param connMgr the connection manager this connection is allocated for.
     * @param dbConn the database connection captured by this container.
     * @param isExternal the flag about whether this connection is external.
     * @param force the flag to force connection closed upon "close" invocation.
     */
    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr,
                             Connection dbConn,
                             boolean isExternal, boolean force) throws JMSException
    {
        // The provider key is computed last because getProviderKey reads the connection that was
        // just stored.
        m_connMgr = connMgr;
        m_dbConn = dbConn;
        m_isExternal = isExternal;
        m_force = force;
        providerKey = getProviderKey();
    }

    /**
     * Create a AQjmsGeneralDBConnection container for XA connection.
     *
     * @param connMgr the connection manager this connection is allocated for.
     * @param xaConn the XA connection captured by this container.
     * @param isExternal the flag about whether this connection is external.
     * @param force the flag to force connection closed upon "close" invocation.
     */
    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr,
                             XAConnection xaConn,
                             boolean isExternal, boolean force) throws JMSException
    {
        // getProviderKey pulls a Connection from the XA connection here, so m_dbConn is already
        // set once the constructor returns.
        m_connMgr = connMgr;
        m_xaConn = xaConn;
        m_isExternal = isExternal;
        m_force = force;
        providerKey = getProviderKey();
    }

    // Getter methods...
    /**
     * Get the DB connection:
     * If no DB connection is held yet, get it from the XA connection.
     */
    Connection getDBConnection() throws JMSException
    {
        // Takes the connection lazily from the XA connection on the first call and caches it, so
        // later calls return the same Connection.
        if (m_dbConn == null)
        {
            try
            {
                m_dbConn = m_xaConn.getConnection();
            }
            catch (SQLException sqe)
            {
                throw new AQjmsException(sqe);
            }
        }

        return m_dbConn;
    }

    /**
     * Get the provider key.
     */
    private String getProviderKey() throws JMSException
    {
        try
        {
            OracleConnection internalConn = (OracleConnection) getDBConnection();
            String url = internalConn.getURL();
            int onStart = url.indexOf('@');

            String dbKey;
            if (onStart >= 0)
                // means external driver
                dbKey = url.substring(onStart);
            else if ((ORACLE_DRIVER_DEFAULT_URL.equals(url)) ||
                     ("jdbc:default:connection:".equals(url)))
                // means internal driver
                dbKey = ORACLE_DRIVER_DEFAULT_URL;
            else
            {
                // can not recognize
                AQjmsError.throwEx(112);
                // Only satisfies definite assignment; throwEx is expected to throw first.
                dbKey = ORACLE_DRIVER_DEFAULT_URL;
            }
            dbKey = dbKey.toUpperCase();

            return dbKey;
        }
        catch (SQLException e)
        {
            throw new AQjmsException(e);
        }
    }

    /**
     * Get the XA connection
     */
    XAConnection getXAConnection()
    {
        return m_xaConn;
    }

    /**
     * Is the connection external:
     * This flag indicates whether the connection was allocated from externally defined connection broker.
     * If so, the close of this connection through connection manager implies only releasing the allocation
     * definition, without actually closing the connection being closed.
     */
    boolean isExternal()
    {
        return m_isExternal;
    }

    /**
     * Close the underlying DB connection or release the allocated, external DB connection.
     */
    void close() throws JMSException
    {
        // Both closes are attempted even if the first one fails; only the first failure is
        // rethrown, once the references have been cleared.
        Throwable closeException = null;
        // first, check if the connection is external:
        if (m_isExternal)
        {
            // the connection is external, no need to actually close it. Just release allocation profile:
            AQjmsOracleDebug.trace(3, "AQjmsGeneralDBConnection.close", "do not close external connection");
            // A forced close of an external connection skips the release step entirely.
            if (m_force == false)
            {
                AQjmsOracleDebug.trace(3,
                                       "AQjmsGeneralDBConnection.close",
                                       "external connection used with non-force flag, call connMgr's releaseExternalConnection");
                m_connMgr.releaseExternalConnection();
            }
        }
        else
        {
            // the underlying connection is not external, close it:
            try
            {
                // close the DB connection
                if (m_dbConn != null)
                {
                    AQjmsOracleDebug.trace(3, "AQjmsGeneralDBConnection.close", "close DB connection");
                    m_dbConn.close();
                }
            }
            catch (Throwable t)
            {
                AQjmsOracleDebug.traceEx(2, "AQjmsGeneralDBConnection.close: close db connection", t);
                closeException = t;
            }

            try
            {
                // close the XA connection
                if (m_xaConn != null)
                {
                    AQjmsOracleDebug.trace(3, "AQjmsGeneralDBConnection.close", "close XA connection");
                    m_xaConn.close();
                }
            }
            catch (Throwable t)
            {
                AQjmsOracleDebug.traceEx(2, "AQjmsGeneralDBConnection.close: close db connection", t);
                if (closeException == null)
                    closeException = t;
            }
        }

        // References are cleared on every path, including failures, so a second close does nothing
        // to the connection.
        m_dbConn = null;
        m_xaConn = null;
        m_connMgr = null;

        if (closeException != null)
            AQjmsError.throwEx("Error in close AQjmsGeneralDBConnection", closeException);
    }
}
