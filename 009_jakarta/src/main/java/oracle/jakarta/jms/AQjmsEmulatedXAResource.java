/*
 * Lets a local transacted JMS Session take part in XA calls without real two-phase commit. Commit
 * and rollback delegate to the session, prepare always votes XA_OK, and start, end and forget only
 * trace. Recover reports no in-doubt branches. The Xid is only logged, so whatever work the
 * session holds is committed or rolled back whatever branch is named.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Session;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class AQjmsEmulatedXAResource implements XAResource
{
  /**
   * The one session that every commit and rollback acts on; it also defines resource-manager
   * identity in isSameRM.
   */
  private Session  m_session = null;
  private int      m_transactionTimeout;

  public AQjmsEmulatedXAResource(Session sess)
  {
    m_session = sess;
  }

  /**
   * onePhase is ignored; both one-phase and two-phase commits become a plain session commit, and a
   * JMSException is rethrown as an XAException that carries it.
   */
  public void commit(Xid xid,
                     boolean onePhase) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.commit", "enter: xid="+xid+" onePhase="+onePhase);
    try
    {
      m_session.commit();
    }
    catch (JMSException jmse)
    {
      AQjmsOracleDebug.traceEx(1, "AQjmsEmulatedXAResource.commit", jmse);
      throw new AQjmsXAException(jmse, "AQjmsEmulatedXAResource.commit failed. xid="+xid+", onePhase="+onePhase);
    }

    // Consumers are restarted after commit only when priority is not ignored, whereas rollback
    // restarts them unconditionally.
    if (m_session instanceof AQjmsSession &&  !AQjmsConstants.ignorePriority())
        ((AQjmsSession)m_session).restartConsumers(); 

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.commit", "exit");
  }

  public void end(Xid xid,
                  int flags) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.end", "enter: xid="+xid+" flags="+flags);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.end", "exit");
  }

  public void forget(Xid xid) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.forget", "enter: xid="+xid);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.forget", "exit");
  }

  public int getTransactionTimeout() throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.getTransactionTimeout", "enter");
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.getTransactionTimeout", "exit: transaction timeout="+m_transactionTimeout);
    return m_transactionTimeout;
  }

  /**
   * Two emulated resources count as the same resource manager only when they wrap the same session
   * object, not merely equal ones.
   */
  public boolean isSameRM(XAResource xares) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.isSameRM", "enter");
    boolean isSame = false;

    if (xares == null)
    {
      isSame = false;
    }
    else if (this == xares)
    {
      isSame = true;
    }
    else if (xares instanceof AQjmsEmulatedXAResource)
    {
      isSame = (m_session==((AQjmsEmulatedXAResource)xares).m_session);
    }
    else
    {
      isSame = false;
    }

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.isSameRM: isSameRM="+isSame, "exit");
    return isSame;
  }

  /**
   * Nothing is prepared, so the vote is always XA_OK and the real outcome is decided at commit.
   */
  public int prepare(Xid xid) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.prepare", "enter: xid="+xid);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.prepare", "exit");
    return XA_OK;
  }

  /**
   * With no branch state kept, recovery always finds nothing, whatever the flag.
   */
  public Xid[] recover(int flag) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.recover", "enter: flag="+flag);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.recover", "exit");
    return new Xid[0];
  }

  public void rollback(Xid xid) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.rollback", "enter: xid="+xid);
    try
    {
      m_session.rollback();
    }
    catch  (JMSException jmse)
    {
      AQjmsOracleDebug.traceEx(1, "AQjmsEmulatedXAResource.rollback", jmse);
      throw new AQjmsXAException(jmse, "AQjmsEmulatedXAResource.rollback failed. xid="+xid);
    }

    if (m_session instanceof AQjmsSession)
    {
      ((AQjmsSession)m_session).restartConsumers();
    }

    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.rollback", "exit");
  }

  /**
   * The timeout is only stored and reported back by getTransactionTimeout; nothing here enforces
   * it, yet the call always claims success.
   */
  public boolean setTransactionTimeout(int seconds) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.setTransactionTimeout", "enter: seconds="+seconds);
    m_transactionTimeout = seconds;
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.setTransactionTimeout", "exit");
    return true;
  }

  public void start(Xid xid,
                    int  flags) throws XAException
  {
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.start", "enter: xid="+xid+" flags="+flags);
    AQjmsOracleDebug.trace(1, "AQjmsEmulatedXAResource.start", "exit");
  }
}
