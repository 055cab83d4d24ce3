package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.transaction.Synchronization;
import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.OracleConnection;

/**
 * This class emulates the behavior of a participant of a XA transaction.
 * It has specialized code to handle weblogic, and oc4j container managed 
 * transaction as the global transaction.
 *
 * A synchronization is registered with the container's Transaction
 * interface. The OC4J transaction manager is looked up via JNDI using
 * "java:comp/pm/TransactionManager"
 */
final class EmulatedXAHandler implements
        Synchronization {

    // this is the JNDI contect for locating a transaction manager in oc4j
    private static final String JNDI_OC4J_TRANS_MANAGER =
            "java:comp/pm/TransactionManager";
    
    // the connection
    private final Connection       dbConn;
    
    // the associated AQjmsSession
    private final AQjmsSession aqSess;

    // the transation manager object
    private static TransactionManager m_tm;

    // true if the transaction manager lookup failed at some point.
    private static boolean tmLookupFailed;

    // a boolean to remember if you have registered a synchronization
    // event for the current transaction.
    private boolean synchronizationRegistered;
    
    // if we are running in a global transaction
    boolean globalTxnFlag;


    /**
     * Looking up the transaction manager here runs at most once per JVM, since the result or
     * failure is cached in static fields.
     */
    EmulatedXAHandler(Connection  conn, AQjmsSession sess) {
        AQjmsOracleDebug.trace(3,
                               "EmulatedXAHandler.constructor",
                               "enter");

        this.dbConn      = conn;
        this.aqSess      = sess;
        
        lookupTransactionManager();

        if (m_tm != null)
            AQjmsOracleDebug.trace(3,
                                   "EmulatedXAHandler.constructor",
                          "Found the transaction manager, we are running inside container.");
        else
            AQjmsOracleDebug.trace(3,
                                "EmulatedXAHandler.constructor",
          "Can not find the transaction manager, we are NOT running in container");
        
        AQjmsOracleDebug.trace(3,
                               "EmulatedXAHandler.constructor",
                               "exit");
    }

    /**
     * Tell whether we are running in a global transaction.
     *
     * @param  reCheck  Check the current state.
     * @return true if running in a global transaction.
     * @throws JMSException
     */
    boolean inGlobalTrans(boolean reCheck)
                   throws JMSException {

        AQjmsOracleDebug.trace(3,
                                "EmulatedXAHandler.inGlobalTrans",
                                "entry, reCheck=" + reCheck);

        // Recompute the current global transaction state.
        if (reCheck) {
            // Without reCheck the cached globalTxnFlag is returned, which may be stale if the
            // transaction has ended since the last check.
            checkForGlobalTxn();
        }
        
        AQjmsOracleDebug.trace(3,
                             "EmulatedXAHandler.inGlobalTrans",
                             "exit");
        return globalTxnFlag;
    }

    /**
     * Examine the global transaction state, using the container's
     * transaction manager if there is one, otherwise the connection's
     * XA flag.
     */
    void checkForGlobalTxn()
                   throws JMSException {

        AQjmsOracleDebug.trace(3,
                               "EmulatedXAHandler.checkForGlobalTxn",
                               "entry");

        // If we are running in the Weblogic container or the OC4J
        // container.
        
        if (m_tm != null) {
             
            try {
                // Get the appropriate transaction from the container.
                Transaction currTrans = m_tm.getTransaction();
                                
                // If we are not in a global txn
                if(currTrans == null) {
                    
                    AQjmsOracleDebug.trace(3,
                            "EmulatedXAHandler.checkForGlobalTxn",
                            "container TM answers NOT IN global txn");
                    globalTxnFlag = false;
                }
                else  // If we are in a global txn now
                {
                    AQjmsOracleDebug.trace(3,
                            "EmulatedXAHandler.checkForGlobalTxn",
                            "container TM answers IN global txn " + currTrans);
                    // A synchronization is registered only once per transaction; afterCompletion
                    // clears the flag so the next transaction registers again.
                    globalTxnFlag = true;
                    
                    if (synchronizationRegistered) {
                        AQjmsOracleDebug.trace(5,
                                "EmulatedXAHandler.synchronizationRegistered=true",
                                currTrans.toString());
                    } else {
                        AQjmsOracleDebug.trace(5,
                                "EmulatedXAHandler.checkForGlobalTxn",
                                "Transaction change:  --> " + currTrans);
                        
                        // The flag is set after registering, so a failure in
                        // registerSynchronization leaves it false and a later call retries.
                        currTrans.registerSynchronization(this);
                        synchronizationRegistered = true;
                    }
                }
            }
            catch (Exception ex) {

                AQjmsOracleDebug.traceEx
                                (3,
                                "EmulatedXAHandler.checkForGlobalTxn",
                                ex);
                // Any failure querying or registering with the container's transaction manager
                // becomes JMS error 122.
                AQjmsError.throwEx(122, ex);
            }
        }

        // Not Weblogic or OC4J container.
        else {
            // Outside a container the only signal is the connection's XA flag, so dbConn must be
            // an OracleConnection or this cast fails.
            boolean newFlag =
                ((oracle.jdbc.OracleConnection)dbConn).getUsingXAFlag();
            if(newFlag != globalTxnFlag) {
                globalTxnFlag = newFlag;
            }
        }
    }

    /**
     * Mark the container's current global transaction, if any, for rollback.
     */
    void setRollbackOnlyIfInGlobalTxn() {

        // Failures are only traced: marking rollback is best effort and never throws to the
        // caller.
        try {
            if (m_tm != null) {
                Transaction t = m_tm.getTransaction();

                if (t != null)
                    t.setRollbackOnly();
            }
        }
        catch (Throwable t) {
            AQjmsOracleDebug.traceEx
                            (1,
                            "EmulatedXAHandler.setRollbackOnlyIfInGlobalTxn",
                            t);
        }
    }

    /**
     * Get the weblogic transaction manager, or else the oc4j transaction
     * manager object using oc4j's JNDI name.
     */
    private static synchronized void
    lookupTransactionManager()  {

        // Runs once: after a WebLogic hit m_tm is set, and otherwise tmLookupFailed is set true,
        // even when the JNDI lookup succeeded.
        if ((m_tm == null) && (!tmLookupFailed)) {

            AQjmsOracleDebug.trace
                            (3,
                            "EmulatedXAHandler.constructor",
                            "looking up the transaction manager object in container.");

            // WebLogic's manager takes priority; the JNDI lookup runs only when it is null.
            m_tm = WebLogicHelper.getTranactionManager();
            if(m_tm != null)
                return;// If we are in weblogic then use it

            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
            }
            catch (NamingException t) 
            {
                AQjmsOracleDebug.traceEx
                    (3, 
                    "EmulatedXAHandler.constructor cannot create initial context",t);
                tmLookupFailed = true;
                return;
            }

            try 
            {
                m_tm = (TransactionManager) ctx.lookup(JNDI_OC4J_TRANS_MANAGER);
            }
            catch (Throwable t) 
            {
                // most likely not running in oc4j.
                AQjmsOracleDebug.traceEx
                        (3,
                        "EmulatedXAHandler.constructor cannot find OC4J transaction manager",
                        t);
            } 
            finally 
            {
                try 
                {
                    // ctx is non-null here, since a failed InitialContext creation returned
                    // earlier.
                    ctx.close();
                }
                catch (NamingException t) 
                {
                    AQjmsOracleDebug.traceEx
                        (3, 
                        "InitialContext.close failed", t);
                }
            }
            // Set on the JNDI path whether or not m_tm was found, which stops further lookups once
            // this has run.
            tmLookupFailed = true;
        }
    }


    /**
     * Called before the global transaction completes; nothing to do.
     */
    public void beforeCompletion()
    {
         
    }

    /**
     * Called after the transaction has been completed,
     * regardless of the status.
     *
     * <p>Because the transaction is over, the registration flag is
     * cleared.
     *
     * <p>Also, we re-enable the JMS sessions so JMS message consumers start
     * delivery messages again.
     *
     * @param ignored The transaction status.
     */
    public void afterCompletion(int ignored)
    {

        // Consumers are restarted whatever the outcome status, since the transaction is over.
        aqSess.restartConsumers();

        synchronizationRegistered = false;
    }
}
