package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This wraps a JDBC XAResource used to provide support for distributed
 * transactions in JMS.
 * 
 */

public class AQjmsXAResource implements XAResource
{

  /**
   * the underlying JDBC XAResource
   */
  private XAResource     m_jdbcXAResource;


  /**
   *
   * The JMS XASession that owns the XAResource
   *
   */
  private AQjmsXASession m_jmsXASession;

  /**
   * The session is kept so that commit, prepare and rollback can check and reset its state around
   * the JDBC calls.
   */
  AQjmsXAResource(AQjmsXASession jmsXASession,
                  XAResource     jdbcXAResource)
  {
    m_jdbcXAResource  = jdbcXAResource;
    m_jmsXASession    = jmsXASession;
  }


  /**
   * Commit the global transaction specified by xid.
   *
   * @param xid A global transaction identifier
   *
   * @param onePhase If true, the resource manager should use a one-phase
   * commit protocol to commit the work done on behalf of xid.
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XA_HEURHAZ, XA_HEURCOM, XA_HEURRB, XA_HEURMIX, XAER_RMERR, XAER_NOTA,
   * XAER_INVAL, or XAER_PROTO.
   */

  public void commit(Xid xid, boolean onePhase) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.commit",
                             "enter: XAResource="+this+", xid="+xid+
                             ",  onePhase="+onePhase);

      // Fails before the JDBC commit when the session is inconsistent, so the branch is never
      // committed in that state.
      checkConsistency();

      try
      {
        // Consumers are restarted only after the commit succeeds; if the commit throws, they are
        // left as they are.
        m_jdbcXAResource.commit(xid, onePhase);

        // Restart the session's consumers unless priority is ignored

        if(!AQjmsConstants.ignorePriority())
          m_jmsXASession.restartConsumers();
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.commit", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.commit", "exit");
    }

  /**
   * Call this method to end the work performed on behalf of the given xid.
   *
   * @param xid A global transaction identifier
   *
   * @param flags One of : TMSUCCESS, TMFAIL, TMSUSPEND
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR, XAER_RMFAIL, XAER_INVAL, or XAER_PROTO.
   */

  public void end(Xid xid, int flags) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.end",
                             "enter: XAResource="+this+", xid="+xid+", flags="+flags);

      try
      {
       m_jdbcXAResource.end(xid, flags);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.end", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.end", "exit");
    }

  /**
   * Tell the resource manager to forget about a heuristically completed
   * transaction.
   *
   * @param xid A global transaction identifier
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR, XAER_RMFAIL, XAER_INVAL, or XAER_PROTO.
   */

  public void forget(Xid xid) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.forget",
                             "enter: XAResource="+this+", xid="+xid);

      try
      {
        m_jdbcXAResource.forget(xid);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.forget", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.forget", "exit");
    }

  /**
   * Obtain the current transaction timeout value set for this
   * XAResource instance.
   *
   * @return the current value of transaction timeout in seconds.
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR.
   */

  public int getTransactionTimeout() throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.getTransactionTimeout",
                             "enter");

      int timeout = 0;

      try
      {
       timeout = m_jdbcXAResource.getTransactionTimeout();
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.getTransactionTimeout", xae);

        throw xae;
      }


      AQjmsOracleDebug.trace(1, "AQjmsXAResource.getTransactionTimeout",
                             "exit");
      return timeout;
    }

  /**
   * Ask the resource manager if this XAResource instance and xares
   * manage the same underlying resource.
   *
   * @param xares An XAResource instance
   *
   * @return returns true if they manage the same underlying resource.
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR.
   */

  public boolean isSameRM(XAResource xares) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.isSameRM",
                             "enter: my XAResource="+this+", target XAResource="+xares);

      boolean isSame = false;

      try
      {
        // Resources are compared by their wrapped JDBC resource, so two wrappers over the same
        // database compare equal.
        if(xares == null)
        {
          isSame = false;
        } else if(this == xares)
        {
          isSame = true;
        } else if(xares instanceof AQjmsXAResource)
        {
          isSame = m_jdbcXAResource.isSameRM(((AQjmsXAResource) xares).getWrappedXARes());
        } else 
        {
          isSame = m_jdbcXAResource.isSameRM(xares);
        }                
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.isSameRM", xae);

        throw xae;
      }


      AQjmsOracleDebug.trace(1, "AQjmsXAResource.isSameRM", "exit");

      return isSame;
    }

  /**
   * Ask the resource manager to prepare for a transaction commit 
   * of the transaction specified by xid.
   * 
   *
   * @param xid A global transaction identifier
   *
   * @return A value indicating the resource manager's vote on the outcome of 
   * the transaction. The possible values are: XA_RDONLY or XA_OK. If 
   * the resource manager wants to roll back the transaction, it should do 
   * so by raising an appropriate XAException in the prepare method.
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XA_RB*, XAER_RMERR, XAER_RMFAIL, XAER_NOTA, XAER_INVAL, 
   * or XAER_PROTO.
   */

  public int prepare(Xid xid) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.prepare",
                             "enter: XAResource="+this+", xid="+xid);

      // Prepare applies the same consistency check as commit, so an inconsistent session cannot
      // vote to commit.
      checkConsistency();

      int result = 0;

      try
      {
       result = m_jdbcXAResource.prepare(xid);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.prepare", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.prepare", "exit");

      return result;
    }

  /**
   * Obtain a list of prepared transaction branches from a resource manager.
   *
   * @param flag : One of TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS. TMNOFLAGS must 
   * be used when no other flags are set.
   *
   *
   * @return This method returns an array of Xids that represent the Xids of 
   * the prepared transactions. In case of error, the method will throw a XAException. The XAException's error code will contain one of the following
   * values: XAER_RMERR, XAER_RMFAIL, XAER_INVAL, or XAER_PROTO
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR, XAER_RMFAIL, XAER_INVAL, or XAER_PROTO
   */

  public Xid[] recover(int flag) throws XAException
    {
      Xid[] xidList = null;

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.recover",
                             "enter: XAResource="+this+", flag="+flag);

      try
      {
        xidList = m_jdbcXAResource.recover(flag);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.recover", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.recover", "exit");

      return xidList;
    }

  /**
   * Inform the resource manager to roll back work done on behalf of 
   * a transaction branch.
   *
   * @param xid A global transaction identifier
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR, XAER_RMFAIL, XAER_NOTA, XAER_INVAL, or XAER_PROTO
   */
  public void rollback(Xid xid) throws XAException
    {

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.rollback",
                             "enter: XAResource="+this+", xid="+xid);

      try
      {
        m_jdbcXAResource.rollback(xid);

        // Make JMS session consistent
        m_jmsXASession.setConsistency(true);

        m_jmsXASession.restartConsumers();

      } catch (XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.rollback", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.rollback", "exit");
    }

  /**
   * Set the current transaction timeout value for the XAResource instance. 
   * Once set, this timeout value will be effective until setTransactionTimeout 
   * is invoked again with a different value. To reset the timeout value to 
   * the default value used by the resource manager, set the value to zero.
   * 
   *
   * @param seconds The transaction timeout value in seconds.
   *
   * @return true if the transaction timeout value is set successfully, otherwise false.
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR
   */

  public boolean setTransactionTimeout(int seconds) throws XAException
    {
      boolean result = false;

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.setTransactionTimeout",
                             "enter: XAResource="+this+", seconds="+seconds);


      try
      {
        result = m_jdbcXAResource.setTransactionTimeout(seconds);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.setTransactionTimeout", xae);

        throw xae;
      }


      AQjmsOracleDebug.trace(1, "AQjmsXAResource.setTransactionTimeout", "exit");

      return result;
    }

  /**
   * Inform the resource manager to associate the caller thread with a transaction branch.
   *
   * @param xid A global transaction identifier
   *
   * @param flags : One of TMNOFLAGS, TMJOIN, TMRESUME
   *
   * @exception XAException An error has occurred. Possible exception values
   * are: XAER_RMERR, XAER_RMFAIL, XAER_INVAL, XAER_PROTO, XAER_DUPID, 
   * or XA_RB*.
   */

  public void start(Xid xid, int flags) throws XAException
    {
      AQjmsOracleDebug.trace(1, "AQjmsXAResource.start",
                             "enter: XAResource="+this+", xid="+xid+", flags="+flags);

      try
      {
        m_jdbcXAResource.start(xid, flags);
      } catch(XAException xae)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsXAResource.start", xae);

        throw xae;
      }

      AQjmsOracleDebug.trace(1, "AQjmsXAResource.start", "exit");
    }

  XAResource getWrappedXARes()
    {
      return m_jdbcXAResource;
    }

  /**
   * The JMSException is replaced by an XAException carrying it as the cause, which the XAResource methods
   * are allowed to throw.
   */
  private void checkConsistency() throws XAException
  {
     try
     {
       m_jmsXASession.checkConsistency();
     } catch(JMSException jmse)
     {
       XAException xae = new XAException("cannot commit the JMS session that is in inconsistent state");
       xae.errorCode = XAException.XAER_RMERR;
       xae.initCause(jmse);
       throw xae;
     }
  }

}
