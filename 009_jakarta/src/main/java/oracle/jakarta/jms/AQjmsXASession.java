package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TopicSession;
import jakarta.jms.XAQueueSession;
import jakarta.jms.XASession;
import jakarta.jms.XATopicSession;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * This provides the support for using sessions in distributed transactions.
 * It extends AQjmsSession and implements XASession.
 *
 */

public class AQjmsXASession extends AQjmsSession implements
	      XASession, XAQueueSession, XATopicSession
{
  private XAResource     m_jmsXAResource;

  AQjmsXASession(AQjmsXAConnection jms_conn,
                 int tx_mode, 
                 AQjmsGeneralDBConnection genConn,
                 AQjmsXAResourceFactory xaresFactory) throws JMSException
    {

      // XA sessions are always created transacted; commit and rollback on the session itself are
      // refused below.
      super(jms_conn, Session.SESSION_TRANSACTED, true, tx_mode, genConn);

      XAConnection xaConn = genConn.getXAConnection();

      try
      {
       // Without a JDBC XAConnection, the supplied factory is used. With no factory, WebLogic's
       // ignored resource is tried, then an emulated resource as the last fallback.
       if (xaConn == null)
       {
        if (xaresFactory == null)
        {
          m_jmsXAResource = WebLogicHelper.createIgnoredXAResource();
          if (m_jmsXAResource == null)
          {
            m_jmsXAResource = new AQjmsEmulatedXAResource(this);  
          }
        } else m_jmsXAResource = xaresFactory.createXAResource(this);
       } else m_jmsXAResource = new AQjmsXAResource(this, xaConn.getXAResource());
      } catch (SQLException sqle)
      {
	throw new AQjmsException(sqle);
      } catch (XAException xe)
      {
        throw new AQjmsException(xe);
      }
    }

  /**
   * Does nothing for XA sessions.
   *
   */

  synchronized protected void preClose() throws JMSException
    {
    }

  /**
   * Get the JMSSession associated with the XASession
   * 
   *
   * @return Session object.
   *
   */

  public Session getSession() throws JMSException
    {
      return this;
    }


  public QueueSession getQueueSession() throws JMSException
    {
      // 10 is the queue session type and 20 the topic session type, the same values the connection
      // factories pass as the connection type.
      if(sess_type != 10)
        AQjmsError.throwEx(107,
                           (sess_type==20) ? "XATopicSession" : "XASession");

      return this;
    }

  public TopicSession getTopicSession() throws JMSException
    {
      if(sess_type != 20)
        AQjmsError.throwEx(107,
                           (sess_type==10) ? "XAQueueSession" : "XASession");

      return this;
    }


  /**
   * Throw exception. In XA, session.commit() is not valid
   *
   */

  synchronized public void commit() throws JMSException
    {
      // In XA the transaction manager ends the work through the XAResource, so direct commit is
      // always rejected.
      AQjmsError.throwTranInProgressEx(239, 
                                       "commit"); 
    }

  /**
   * Throw exception. In XA, session.rollback is not valid
   *
   */

  synchronized public void rollback() throws JMSException
    {
       AQjmsError.throwTranInProgressEx(239, 
                                       "rollback"); 
    }

  /**
   * get this session's XAResource. An XAResource interface is a Java mapping of 
   * the industry standard XA interface based on the X/Open CAE Specification 
   * (Distributed Transaction Processing: The XA Specification).
   *
   *
   * @return XAResource object.
   *
   */
  public XAResource getXAResource()
    {
      return m_jmsXAResource;
    }
}
