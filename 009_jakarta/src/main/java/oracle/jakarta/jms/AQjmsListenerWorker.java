package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;

import java.security.AccessController;
import java.security.PrivilegedAction;

class AQjmsListenerWorker extends AQjmsObject implements Runnable
{
  private AQjmsConsumer m_consumer;
  private MessageListener m_listener;
  private Thread m_workThread;
  private Object m_sleepObj;
  private AQjmsSession m_sess;
  private String consumer_name = "";
  private String m_diagInfo = "";
  private DispatchScheduler m_scheduler;


  /**
    Constructor. Specifies session and consumer for associated MessageListener
    @param sess session with which to receive message
    @param cons JMS consumer which waits for one or more messages.
    @param lsnr interface implemented by caller to process messages
    @exception jakarta.jms.JMSException 
   **/
  AQjmsListenerWorker(AQjmsSession sess,
	    AQjmsConsumer cons,
	    MessageListener lsnr) throws JMSException
  {
    this(sess, cons, lsnr, null);
  }

  /**
    Constructor. Specifies session and consumer for associated MessageListener
    @param sess session with which to receive message
    @param cons JMS consumer which waits for one or more messages.
    @param lsnr interface implemented by caller to process messages
    @param scheduler the scheduler instance used to schedule the periodic processing
    @exception jakarta.jms.JMSException 
   **/
  AQjmsListenerWorker(AQjmsSession sess,
	    AQjmsConsumer cons, 
	    MessageListener lsnr,
            DispatchScheduler scheduler) throws JMSException
  {
    super("AQjmsListenerWorker", cons);

    m_sleepObj = new Object();
    m_sess = sess;
    m_consumer = cons;
    m_listener = lsnr;
    m_scheduler = scheduler;

    if (m_consumer.cons_name != null) 
        consumer_name = m_consumer.cons_name;

    // With no scheduler given, a default one is built. Only a default setting of 2 picks the
    // statistics scheduler; every other value falls back to the simple one.
    if (scheduler == null)
    {
      // 2 selects the statistics driven scheduler
      if (AQjmsConstants.getDefaultScheduler() == 2)
      {
        m_scheduler = new AQjmsStatScheduler(null);
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.constructor",
           "Using AQjmsStatScheduler as the DispatchScheduler");
      }
      else
      {
        m_scheduler = new AQjmsSimpleScheduler(null);
	AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.constructor",
           "Using AQjmsSimpleScheduler as the DispatchScheduler");
      }
    }

    // register the worker with the consumer
    cons.attach(this);
 
    // Diagnostic text is only used in traces, so any failure while building it is ignored and the
    // earlier value is kept.
    try 
    {
      m_diagInfo = "Queue: " + m_consumer.cons_dest + 
                    " Consumer_name: " + consumer_name;

      if (m_sess.jdbcConnInfo != null)
         m_diagInfo =  m_diagInfo + " JDBC INFO: " +
                     m_sess.jdbcConnInfo.toString();
    }
    catch (Exception e) { }
  }
  
  
  /**
    Set the MessageListener (thread safe)
    @param lsnr interface implemented by caller to process messages
   **/
  synchronized void setMessageListener(MessageListener lsnr)
  {
    m_listener = lsnr;

    // if setting listener to null get out of wait
    if (lsnr == null) notifyAll();
  }
  
  /**
    Set the MessageListener (thread safe)
    @param lsnr interface implemented by caller to process messages
    @param scheduler the scheduler instance used to schedule the periodic processing
   **/
  synchronized void setMessageListener(MessageListener lsnr, 
                                       DispatchScheduler scheduler)
  {
    m_listener = lsnr;
    m_scheduler = scheduler;

    // if setting listener to null get out of wait
    if (lsnr == null) notifyAll();
  }
  
  /**
    Retrieve the message listener (thread safe)
   **/
  synchronized MessageListener getMessageListener()
  {
    return m_listener;
  }


  /**
   * Called before closing this object.
   */
  protected void preClose()
  {
    // we wakeup any thread sleeping
    synchronized (m_sleepObj) {
      m_sleepObj.notifyAll();
    }
  }


  /**
    Run method which listens for messages until closed, or listener set to null
   **/

  public void run()
  {
    long sleepTime;


    AQjmsOracleDebug.trace(1, "AQjmsListenerWorker.run", "START: " +
                         Thread.currentThread().getName() + ": " +
                         m_diagInfo);

    while (true)
    {
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run",
         "Before dispatchOneMsg to dispatch a message to the listener");

      if (!dispatchOneMsg())
      {
        AQjmsOracleDebug.trace(1, "AQjmsListenerWorker.run", 
              "dispatchOneMsg return false, EXIT " + m_diagInfo);
        return;
      }

      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run",
         "After dispatchOneMsg, Before get the next sleep time ");

      sleepTime = m_scheduler.getNextSleepTime();

      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run", "sleep " +
              sleepTime + " millisecond.");

      // A zero sleep time dispatches again at once without taking m_sleepObj. Any other value
      // waits, and preClose can cut that wait short.
      if (sleepTime == 0) continue;
      doSleep(sleepTime);
    }
  }

  private void doSleep(long sleepTime)
  {
    synchronized (m_sleepObj)
    {
      // This is checked under m_sleepObj so that a preClose notify cannot be lost between the
      // check and wait(). If already closed, the worker returns, and the next dispatchOneMsg sees
      // the closed state and ends the loop.
      if (this.isClosed() || m_listener == null) 
      {
         AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep",
          "consumer is closed or listener is set to null, EXIT");
         return;
      }

      try
      {
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep",
          "try to wait for " + sleepTime + " milliseconds");
        // The wait ends on timeout, on preClose, or on a spurious wakeup. In each case control
        // simply goes back to the dispatch loop.
        m_sleepObj.wait(sleepTime);
      }
      catch (Exception e)
      {
        // wait interrupted; only traced
        AQjmsOracleDebug.traceEx(3, "AQjmsListenerWorker.doSleep: " +
           "Sleep thread might be interrupted.", e);
      }

      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep", "exit");

      return;
    }
  }
  
  /**
   * Provider method to update scheduler
   */
  private void  feedSchedulerData(Message msg)
  {
    try
    {
      if(m_scheduler != null)
        m_scheduler.feedData(msg);
    } catch(Exception e){
        AQjmsOracleDebug.traceEx(3, "ListenerWorker.feedSchedulerData: "+
          "Error in feeding data to DispatchScheduler",e);
    }    
  }

  private void feedSchedulerException(int exceptionType,Exception exp)
  {
     try
    {
      if(m_scheduler != null)
        m_scheduler.feedException(exceptionType,exp);
    } catch(Exception e){
        AQjmsOracleDebug.traceEx(3, "ListenerWorker.feedSchedulerException: "+
          "Error in feeding exception to DispatchScheduler",e);
    }   
  }
  
  /*
   * Return true if we want to continue
   */
  private synchronized boolean dispatchOneMsg()
  {
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", "entry");

      if ((isClosed()) || (m_listener == null))
      {
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
          "consumer is closed or listener is set to null, EXIT");
        return false;
      }

      // Get a lock on the consumer
       try
       {
         // A timeout of -1 is passed, so this call only returns once the lock is taken or it
         // throws. IllegalStateException ends the worker for good, while any other failure is fed
         // to the scheduler and retried on the next loop.
         m_consumer.lockReceive("ListenerWorker.dispatchOneMsg", -1);
       }
       catch (jakarta.jms.IllegalStateException ise)
       {
         // stop the listening for message
         return false;
       }
       catch (Exception e)
       {
         AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: " +
           "Error in acquiring the lock.", e);
         feedSchedulerException(1,e);
         return true;
       }

       AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
            "lockReceive returns, got the lock");

       Message msg = null;
       // holding the lock, receive the next message
       try
       {
         AQjmsOracleDebug.trace(2, "AQjmsListenerWorker.dispatchOneMsg", m_diagInfo);
         msg = m_consumer.receiveForListener();
       }
       catch (Exception e)
       {
         AQjmsOracleDebug.traceEx(1, "ListenerWorker.dispatchOneMsg:"+
             " Error in receiving message for listener " + m_diagInfo, e);
           // The lock taken above must be released on this path too, or no later receive can
           // proceed. The error goes to the connection only while this worker is still open, so
           // failures during close are not reported.
           feedSchedulerException(1,e);
         // Unlock the consumer
         m_consumer.unlock("ListenerWorker.dispatchOneMsg");
         if(isOpen())
           feedExceptionToConnection(e);
         return true;
       }

       try {
         AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
            "Received the message: " + ((msg == null) ? "null message" : 
             msg.getJMSMessageID()));
       }
       catch (Exception e) {/* Ignore */}

       // The scheduler is fed even when msg is null, so empty polls count toward the next sleep
       // time.
       feedSchedulerData(msg);

       if (msg != null)
       {
         Exception oe = null;
         // -------------------------------------------
         // deliver message to listeners onMessage()!!
         // -------------------------------------------
         // notify the session listener is processing the message
         try
         {
           m_sess.startListener();

           AQjmsOracleDebug.trace(2, "AQjmsListenerWorker.dispatchOneMsg", 
                "Before calling onMessage method");
           m_listener.onMessage(msg);
           AQjmsOracleDebug.trace(2, "AQjmsListenerWorker.dispatchOneMsg", 
                "After calling onMessage method");
         }
         catch (Throwable th)
         {
           // Catching Throwable keeps a failing listener from killing the worker thread. The error
           // is kept so the acknowledgement step below can choose rollback over commit.
           oe = new AQjmsException("Error in onMessage Method", th);
           AQjmsOracleDebug.traceEx(1, "ListenerWorker.dispatchOneMsg: " +
             "error in onMessage of MessageListener class", oe);
         }
         finally
         {
           // stopListener runs in finally so the session is never left marked as busy with a
           // listener after onMessage throws.
           m_sess.stopListener();
         }

         try
         {
           // commit or rollback the transaction
           int mode = m_sess.getAcknowledgeMode();
           // Commit or rollback happens only in AUTO and DUPS_OK modes. In other modes the message
           // is left for the application or transaction to settle.
           if ((mode == AQjmsSession.AUTO_ACKNOWLEDGE) ||
             (mode == AQjmsSession.DUPS_OK_ACKNOWLEDGE))
           {
              if (oe == null) 
              {
                // everything is ok, just commit
                m_sess.forceCommit();
                AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
                     "acknowledged the message just received.");
              }
              else
              {
                // application throws an exception while processing message
                // need to rollback to, and be able to re-get the message
                m_sess.forceRollback();
                  AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
                      "recover the message just received.");
                  feedSchedulerException(2,oe);
              }
            }
         }
         catch (Exception e)
         {
           AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: " +
             "error in acknowledgement or recovery after onMessage", e);
         }
       }

       // The unlock happens after acknowledgement so that no other receive can interleave between
       // delivering the message and committing it.
       m_consumer.unlock("ListenerWorker.dispatchOneMsg");

       AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", 
            "unlock the session and EXIT");
       return true;
  }

  /** 
   * Create a synchronization thread and launch.
   *
   */
  void launch() throws JMSException
  {
    launch(null);
  }
  

  void launch(ThreadProxy proxy) throws JMSException
  {

    try
    {
      if (proxy == null) 
      {
        m_workThread = new Thread(this);
        // setDaemon runs as a privileged action so it can succeed under a security manager.
        // Because the thread is a daemon, it does not keep the JVM alive.
        AccessController.doPrivileged(
          new PrivilegedAction()
          {
            public Object run()
            {
              m_workThread.setDaemon(true);
              return null;
						}
					}
        );
        m_workThread.start();
      }
      else m_workThread = proxy.launch(this);
    } catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(3, "ListenerWorker.launch: error in staring " +
        "the listening thread", e);
      // Any failure to start is turned into a JMSException with error code 237.
      AQjmsError.throwEx(237, e);
    }
    
  }
  
  Thread getListenerWorkerThread()
  {
    return m_workThread;
  }
  
  private void feedExceptionToConnection(Exception exp)
  {
    JMSException jmsExp = null;
    try
    {
      // Non-JMS exceptions are wrapped so the connection always receives a JMSException.
      if(exp instanceof JMSException)
        jmsExp = (JMSException)exp;
      else
        jmsExp = new AQjmsException(exp.getMessage(),exp);
      
      AQjmsOracleDebug.trace(1,
       "AQjmsListenerWorker.feedExceptionToConnection","Exception: " + jmsExp + " DIAG:" + m_diagInfo); 
      m_sess.jms_conn.feedJMSException(jmsExp);
      
    } catch(Exception e){
      AQjmsOracleDebug.traceEx(0,
        "ListenerWorker.feedExceptionToConnection: "+
        "Error in feeding exception to Connection: " + 
         "DIAG" + m_diagInfo,e);
    }
  } 
}
