/*
 * Watches a database connection from a background thread and passes failures to a registered JMS
 * ExceptionListener. Registering a listener starts the thread, which wakes once per ping period.
 * While resumed, it first delivers any exception handed in through feedJMSException, then runs a
 * query that returns no rows. A SQLException from that query becomes a JMSException for
 * onException, and the thread then ends. The thread also ends when the parent JMS connection
 * reports closed or when close() interrupts it; close() then releases the prepared statement and
 * the general DB connection.
 */
package oracle.jakarta.jms;

import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import oracle.jdbc.OracleConnection;

/**
 * Acts both as the thread and as an ExceptionListener that wraps the user's listener held in m_el.
 */
class AQjmsExceptionListener extends Thread implements
        jakarta.jms.ExceptionListener
{
    // Default period for pinging
    static final public long DEFAULT_PING_PERIOD	= 120000; // 2 minutes

    /**
     * The condition 1<>1 is never true, so no rows come back; the query only makes a round trip,
     * and a dead database shows up as a SQLException.
     */
    private static final String PING_QUERY = 
        "SELECT banner FROM v$version where 1<>1";
        
    // Prepared statement for getting the db version; used for pinging
    private PreparedStatement     m_pstmt;
	
    // ExceptionListener for this object
    private ExceptionListener	  m_el;
	
    // Period after which we do a query to check whether db is up 
    private long                  m_period;
	
    // Stop the ExceptionListener
    private boolean               m_stop;
	
    // Suspend the ExceptionListener
    private boolean               m_suspended;
	
    // Indicates exception listener is set
    private boolean               m_registered;
	
    // Database connection used
    private Connection            m_dbConn;

    /**
     * Supplies m_dbConn and is closed by close().
     */
    private AQjmsGeneralDBConnection m_genConn;
    /**
     * Guards only expFromMessageListener, apart from this object's monitor, which run() waits on.
     */
    private Object expLock          = new Object();
	
    /**
     * Holds at most one pending exception; a newer one overwrites an undelivered older one.
     */
    private JMSException expFromMessageListener;

    private AQjmsJDBCConnInfo jdbcInfo         = null;
    /**
     * When null, run() never stops on a parent close and queueSet is never refreshed.
     */
    private AQjmsConnection parentJmsConn      = null;

    /**
     * Local snapshot of the parent connection's queue names, used only in trace output.
     */
    private Set<String> queueSet     =  new HashSet<String>(); 

    // Constructor
    AQjmsExceptionListener(AQjmsGeneralDBConnection genConn) throws JMSException
    {

        m_stop         = false;
        // Starts suspended, so no ping runs until resumeExceptionListener is called, even after a
        // listener is registered.
        m_suspended    = true;
        m_registered   = false;
        m_period       = DEFAULT_PING_PERIOD;
        m_genConn      = genConn;
        

        // Populate the JDBC info for debugging only
        m_dbConn       = m_genConn.getDBConnection();
        // The cast throws ClassCastException if the connection is not an OracleConnection.
        jdbcInfo = AQjmsUtil.getJDBCConnInfo((OracleConnection)m_dbConn);
        
        // The statement is prepared once and reused for every ping; the one-second timeout bounds
        // how long a ping can block.
        try 
        {
            // Initialize Prepared statement
            m_pstmt  = m_dbConn.prepareStatement(AQjmsExceptionListener.PING_QUERY);
            // Ping query times out after 1 second
            m_pstmt.setQueryTimeout(1);
        }
        catch(SQLException sqlEx)
        {
            AQjmsOracleDebug.traceEx( 0, "AQjmsExceptionListener constructor", sqlEx);
            throw new AQjmsException(sqlEx);
        }

        AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
             "Setup Exception Listener DB Connection: "+jdbcInfo+
             "Time Now "+new java.util.Date());
    }

    // Set the exception listener
    synchronized void setExceptionListener(ExceptionListener el)
    {
        // A null listener clears registration but leaves the thread running; run() keeps waking
        // but skips pings.
        if (el == null)
        {
            m_registered = false;
        }
        else
        {
            m_registered = true;
            // The thread starts only on the first registration. After the thread has ended,
            // isAlive is false and Thread.start throws IllegalThreadStateException.
            if (isAlive() == false)
                start();
        }
        // Assigned under the monitor, so onException, which reads m_el under the same monitor,
        // sees the new value.
        m_el = el;
    }

    // Get the exception listener
    ExceptionListener getExceptionListener()
    {
        return m_el;
    }

    void setParentJmsConn(AQjmsConnection pJmsConn)
    {
        parentJmsConn = pJmsConn;
    }

    @Override
    public void onException(jakarta.jms.JMSException jmsEx)
    {

        try
        {
            // Copies the parent's set under that set's own lock; any failure is swallowed so
            // tracing never blocks delivery.
            if ((parentJmsConn != null) && (parentJmsConn.queueSet != null))
            {
                queueSet.clear();
                synchronized(parentJmsConn.queueSet)
                {
                  queueSet.addAll(parentJmsConn.queueSet);
                }
            }
            
        }
        catch (Exception e)
        {
        
        }


        AQjmsOracleDebug.trace(1, "AQjmsExceptionListener", m_el+": calling onException for : "
                      + jdbcInfo+"Queue List: "+queueSet+"Time Now "+new java.util.Date());

        ExceptionListener excpLsnrObj = null;
        // The listener is read under the monitor but called outside it, so a slow listener does
        // not block setExceptionListener or the notify in feedJMSException.
        synchronized(this)
        {
           excpLsnrObj = m_el;   
        }
        // Code to construct the new JMS Exception
        if (excpLsnrObj != null)
        {

            try {
            // Populate the message in JMSException if it does not exist
            Exception linkedException = jmsEx.getLinkedException();

            // A linked exception without a message is wrapped. For example, a bare SQLException
            // becomes an AQjmsException with the message "Exception from java.sql.SQLException"
            // and the original as its cause.
            if ((linkedException != null) && (linkedException.getMessage() == null))
            {
               String className = linkedException.getClass().getName();
               String exMessage = "Exception from " + className;
               Exception newLinkedException = new AQjmsException(exMessage,linkedException);
               jmsEx.setLinkedException(newLinkedException);
            }
            } catch (Exception e)
            {
            }

            try {
               // Once m_stop is set, the user's listener is skipped.
               if(!this.m_stop) {
                   excpLsnrObj.onException(jmsEx);
               }
               AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                          m_el + ": invoked onException for : "
                              + jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());
             }
             catch (RuntimeException  rte)
             {
                AQjmsOracleDebug.traceEx( 0, "AQjmsExceptionListener: "
                                + m_el+": Exception thrown by onException()."
                                + "JDBC INFO: "+
                                jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date(), rte);
                throw rte;
             } 
             catch (Error err)
             {
                 AQjmsOracleDebug.traceEx( 0, "AQjmsExceptionListener:"
                                 +m_el+": Exception thrown by onException() : " +
                                 jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date(), err);
  
                 throw err;
             }    
         } 
         else
         {
            // Without a listener, the exception is only traced.
            AQjmsOracleDebug.traceEx( 0, "AQjmsExceptionListener:: Exception Listener obj is NULL :"+
             jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date(), jmsEx);
         }

     }
	
    // Set the ping period
    void setPingPeriod(long period)
    {
        // Zero or negative periods are ignored and the previous value stays. A new period takes
        // effect at the next wait.
        if (period <= 0)
            return;
        m_period = period;
    }
	
    // Get the ping period
    long getPingPeriod()
    {
        return m_period;
    }

    // ExceptionListener's run method; on a periodic interval, ping the 
    // database; if database is down, then call user's 'onException'
    // Only waits if user has not set an exception listener
    public void run()
    {
        int i = 0;

        AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                        m_el+":START: "+jdbcInfo+"Queue List"+queueSet+
                        "Time Now "+new java.util.Date());

        // keep running
        while (!(m_stop)) 
        {

          try
          {

            // After the parent closes, the loop still waits one more period before the stop check
            // at the bottom ends it.
            if((this.parentJmsConn != null) && (this.parentJmsConn.isOpen() == false))
            {
                AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                        m_el+":ParentClosed: "+jdbcInfo+"Queue List"+queueSet+
                        "Time Now "+new java.util.Date());

                 this.m_stop = true;

            }
           
          
            // wait for the ping period
            synchronized(this)
            {
                // The wait releases the monitor and can end early through feedJMSException's
                // notify or close()'s interrupt.
                this.wait(m_period);
            }

            // if an exception listener has been registered
            // then ping database
          try 
          {
            if (parentJmsConn != null)
            { 
                if(parentJmsConn.queueSet != null)
                {
                    queueSet.clear(); 
                    synchronized(parentJmsConn.queueSet) 
                    {
                      queueSet.addAll(parentJmsConn.queueSet);
                    }
                }
            }
             AQjmsOracleDebug.trace(5, "AQjmsExceptionListener",
                     m_el+":HeartBeat: "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());
          }
          catch (Exception e)
          {
          }
            // Pings only while registered and resumed. A pending fed exception is delivered first;
            // if that sets m_stop, the query is skipped.
            if (m_registered && !m_suspended)  
            {
                i++;

                if(!checkNotifiedJMSException())
                {
                    AQjmsOracleDebug.trace(5, "AQjmsExceptionListener",
                            m_el+"executing query: "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());
                    // The result is not read; success just means no SQLException was thrown.
                    m_pstmt.executeQuery();
                    AQjmsOracleDebug.trace(5, "AQjmsExceptionListener",
                            m_el+"done executing query: "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());

                    // A second check picks up exceptions fed while the query ran. If none, the
                    // loop continues without reaching the stop check.
                    if(!checkNotifiedJMSException())
                    {
                        // database is up and fine; nothing to do;
                        continue;
                    }         
                }
            }


          }
          catch (InterruptedException intEx)
          {
              // if we are asked to stop, we will silently go away
              if (m_stop)
              {
                  AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                        m_el+"run stopped "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());
                  return;
              }
              else
                  continue;
          }
          // if database is down, then call user's 'onException'
          catch (SQLException sqlEx)
          {
              // The SQL error text becomes the message, and no linked exception is set.
              // onException runs before m_stop is set, so the listener is still invoked, and the
              // thread then ends with no further pings.
              JMSException jmsEx = new JMSException(sqlEx.toString());
              this.onException(jmsEx);
              m_stop = true;
              break;
          }

          // Ends the loop after a parent close or a stop signalled by checkNotifiedJMSException.
          if(m_stop)
          {
              break;
          }


      }

      AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                          m_el+"CLOSED: "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());

      return;
    }
	
    // Resume the exception listener
    synchronized void resumeExceptionListener()
    {
        // Only clears the flag with no notify, so the first ping after resuming waits for the
        // current wait to finish.
        if (m_suspended)
            m_suspended = false;
    }
	
    // Suspend the exception listener
    synchronized void suspendExceptionListener()
    {
        // A ping already in progress is not interrupted.
        m_suspended = true;
    }
	
    // Close the exception listener
    void close()
    {
      try
      {
        try 
        {
             AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                          m_el+"CLOSING: "+jdbcInfo+"Queue List "+queueSet+"Time Now "+new java.util.Date());

            // The first element is skipped and frames from this package are dropped, so the trace
            // shows only the outside callers that led to close().
            if(AQjmsOracleDebug.getTraceLevel() >= 1)
            {
                 String stackTrace = "";
                 StackTraceElement[] stackTrElems = Thread.currentThread().getStackTrace();
                 boolean skip = true;
                 String stackNow = "";

                 for (StackTraceElement stElem : stackTrElems)
                 {
                    if (skip)
                    {
                        skip = false;
                        continue;
                    }
                    stackNow = stElem.toString();
                    if(!stackNow.contains("oracle.jakarta.jms"))
                    {
                      stackTrace += stackNow+ "\n";
                    }

                 }

                 AQjmsOracleDebug.trace(1, "AQjmsExceptionListener",
                          m_el+"CLOSE INVOKED FROM "+stackTrace);
            }

        }
        catch (Exception e)
        {

        }
        try 
        {
            // if we want to stop, and we are in sleep mode, then interrupt the
            // thread to wake up
            if(!this.m_stop) 
            {
               // m_stop is set before the interrupt, so run()'s InterruptedException handler
               // returns instead of looping again.
               this.m_stop = true;
              
      	       if (this.isAlive()) 
               {
        	   final Thread expThread = this;

                   // The interrupt runs with this code's own privileges, so a security manager's
                   // access check on the thread is done against them.
                   AccessController.doPrivileged (new PrivilegedAction()
                   {
                           @Override
                           public Object run ()
                           {
                                 expThread.interrupt();
                                 return null;
                           }
                    });
                   
                   // then get rid of self . . .
                   try 
                   {
                    // Waits at most 500 ms; close continues even if the thread has not yet ended.
                    this.join(500); // wait for the thread to die
                   }
                   catch(InterruptedException intExp)
                   {
                          AQjmsOracleDebug.trace(5, "AQjmsExceptionListener", 
                                 "in close, InterruptedException caught");
                   }
               }   

            } // if
        
            // get rid of the prepared statement and close db connection
            if (m_pstmt != null)
            {
                try
                {
                    m_pstmt.close();
                }
                catch(SQLException sqlEx) {}
                // Nulling the statement makes a second close skip it. The general connection below
                // is closed on every call, with errors swallowed.
                m_pstmt = null;
            }

     
            try {
                m_genConn.close();
            } catch (JMSException jmse) {
            }

            
        }
        catch (Exception excp) {}
      }
      catch(Exception e)
      {
 
      }
    }
    
    /**
     * Exceptions fed here are delivered only while the listener is registered and resumed;
     * otherwise they stay pending.
     */
    void feedJMSException(JMSException exp)
    {
       // simply record this exception and notify message listener thread
        synchronized(this.expLock)
        {
            this.expFromMessageListener = exp;       
        }
       
        synchronized(this)
        {
             // Wakes run() from its wait so the pending exception is handled without waiting out
             // the full period.
             this.notify();
        }
        
        
    }

    /**
     * onException is called while expLock is held, so feedJMSException blocks until the user's
     * listener returns. The returned m_stop tells run() whether to leave its loop.
     */
    private boolean checkNotifiedJMSException()
    {
        synchronized(this.expLock)
        {
          if(expFromMessageListener != null)
          {
            JMSException jmsExp = expFromMessageListener;
            expFromMessageListener = null;
            
            this.onException(jmsExp);
          }
        }

        return m_stop;
        
    } 

    @Override
    public void finalize() throws Throwable
    {
        try
        {
            // Repeated calls to close, explicit and then here, skip the interrupt and the
            // statement because m_stop and m_pstmt are checked.
            this.close();
        } 
        finally
        {
           super.finalize();
        }
    }
    
}
