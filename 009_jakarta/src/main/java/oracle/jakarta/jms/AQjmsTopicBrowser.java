package oracle.jakarta.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 *  Implementation of abstract base JMS TopicBrowser
 */

public class AQjmsTopicBrowser extends AQjmsObject implements TopicBrowser, 
                                                       Enumeration
{

  /**
   * The receiver is created in the constructor, and every browse call goes through it.
   */
  TopicReceiver      receiver = null;
  byte[]             next_msg_id = null;
  int                dequeue_mode = 0;
  int                browse_counter = 0;
  boolean            sel_msgid_flag = false;

  AQjmsSession       jms_sess = null;
  AQjmsSelector      b_selector = null;
  AQjmsDestination   jms_dest = null;

  /**
   * This holds one message read ahead by hasMoreElements. nextElement hands it out before it
   * receives anything new.
   */
  AQjmsMessage       msg = null;
  AQjmsMessage       new_msg = null;

  /**
   * These are the ids of the messages nextElement has returned. purgeSeen passes them on and then
   * empties the table.
   */
  Hashtable          msgid_seen=null;


  /**
   *  Used by application to create browser using a selector
   */
  AQjmsTopicBrowser(Session session, Destination topic,
               int    dest_type,
               int    deq_mode,
               String consumer_name, 
               AQjmsSelector selector, 
               Object payload_factory)
    throws JMSException
  {
    super ("TopicBrowser", (AQjmsSession)session);
    jms_sess = (AQjmsSession)session;

    dequeue_mode = deq_mode;
    jms_dest = (AQjmsDestination)topic;
    b_selector = selector;
    // The table must exist before the first nextElement, which adds to it without checking for
    // null.
    msgid_seen = new Hashtable();

    /**
     * create the receiver used for browsing, with the given dequeue mode
     */
    receiver = new AQjmsConsumer(jms_sess, topic, dest_type, deq_mode, 
                                 consumer_name,
                                 payload_factory,
                                 selector,
                                 null);

    ((AQjmsSession)session).attach(this);
  }

/**
*  Closes a TopicBrowser.
*/

public void close() throws JMSException
{
  super.close();
}

/**
 * Failures while closing the receiver are dropped, so closing the browser never fails because of
 * them.
 */
public void localClose()
{
  try
  {
    AQjmsOracleDebug.trace(5, "AQjmsTopicBrowser.close",
                                 "closing receiver");
    receiver.close();
  }
  catch (Exception e)
  {
  }
}

/**
*  Gets the browser's topic.
*
*  @return The topic associated with this topic browser.
*/

public Topic getTopic() throws JMSException
{
  // This field is null only when the browser was built without a destination. In that case the
  // caller gets error 166 instead of a null topic.
  if (jms_dest != null)
    return (Topic)jms_dest;
  else
  {
    AQjmsError.throwEx(166);
    return null;
  }
}

/**
*  Gets an enumeration for browsing the current message selector's messages.
*  Since Enumeration also defines nextElement and hasMoreElements,
*  AQjmsTopicBrowser implements Enumeration itself.
*
*  @return A Java.util.Enumeration for the browsed messages.
*/
public Enumeration getEnumeration() 
{
  return this;
}

/**
 * get selector associated with the browser
 */
public String getMessageSelector() 
throws JMSException 
{
  return receiver.getMessageSelector();
}

/**
*  Returns the next browsed message.
*
*  @return The next element in the topic.
*
*  @exception NoSuchElementException    Exception thrown if no further
*                                       message is available
* @see  #purgeSeen
*/
public Object nextElement() 
throws NoSuchElementException
{
  AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement", "entry");

  try 
  {
    // The read-ahead message is used first. Without this, hasMoreElements followed by nextElement
    // would skip a message.
    if (msg != null)
    {
      new_msg = msg;
      msg = null;
    }
    else
    {
      // After one message has been returned under the selector type checked below, nothing more is
      // received. Later calls end the enumeration.
      if (sel_msgid_flag) {
        AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement",
                               "no such element exception - deq by msgid");
        throw new NoSuchElementException();
      }

      new_msg = (AQjmsMessage)receiver.receiveNoWait();

      if (new_msg == null) {
        AQjmsOracleDebug.trace(3, "AQjmsTopicBrowser.nextElement",
                               "no such element exception");
        throw new NoSuchElementException();
      }
    }

    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement", "exit");

    // a selector by message id matches at most one message
    if (b_selector != null)
    {
      // The flag is set after the first message is handed out, so exactly one message comes back.
      if (b_selector.getSelectorType() == 30)
      {
        sel_msgid_flag = true;
      }
    }

  } catch (JMSException aq_ex)
  {
    AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", aq_ex);
    // JMS errors are turned into end-of-enumeration, as Enumeration allows no checked exceptions.
    throw new NoSuchElementException();
  }

  // If the id cannot be read, the message is still returned. It is then left out of the next
  // purgeSeen.
  try {
    String id = new_msg.getJMSMessageID();
    msgid_seen.put(id, id);
  } catch (JMSException aq_ex)
  {
    AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", aq_ex);
  }

  return new_msg;
}

/**
*  Test if there are more elements on the topic
*
*  @return  true if there are more elemens, false otherwise
*/

public boolean hasMoreElements() 
{
  // This must be checked before the read-ahead, so no second receive happens after a one-message
  // selector; a pending read-ahead message is still reported below.
  if (sel_msgid_flag && msg == null)
  {
    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements", 
                         "null message returned from receive-deq by msgid");
    return false;
  }
  // Repeated calls return true without receiving again while a read-ahead message is pending.
  if (msg != null)
  {
    AQjmsOracleDebug.trace(5, "AQjmsTopicBrowser.hasMoreElements", 
                         "message already exists");
    return true;
  }
  try {
    // A message received here is held in msg, not lost. The next nextElement returns it.
    msg = (AQjmsMessage)receiver.receiveNoWait();

    if (msg == null) {
      AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements",
                         "null message returned from receive");
      return false;
    }
  }
  catch (JMSException ex)
  {
    AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.hasMoreElements - no message", 
                           ex);
    // A receive failure is reported as "no more elements" rather than thrown.
    return false;
  }

  AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements", 
                       "received message");

  // This is set here too, so a lookahead alone limits the browse to one message.
  if (b_selector != null)
  {
    if (b_selector.getSelectorType() == 30)
    {
      sel_msgid_flag = true;
    }
  }

  return true;
}

/**
*  Purge the messages seen. Only valid when the browser was created in
*  locked dequeue mode.
*
*  @exception JMSException            Exception thrown when jms operation fails
* @see  #nextElement
*/
public void purgeSeen()
throws JMSException
{
  String  ptype = null;
  int     pload_type = 0;

  AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "entry");

  // Purging is only allowed in dequeue mode 2. Any other mode gets error 124 before the
  // destination is touched.
  if (dequeue_mode != 2)
  {
    AQjmsOracleDebug.trace(3, "AQjmsTopicBrowser.purgeSeen",
                           "invalid dequeue mode, not LOCKED");
    AQjmsError.throwEx(124);
  }

  ptype = jms_dest.getAdtType();

  // The queue's payload type picks the purge variant. The six JMS message types map to 1,
  // SYS.ANYDATA maps to 3, and anything else maps to 2. Matching ignores case.
  if (ptype.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
      ptype.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
      ptype.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
      ptype.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
      ptype.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
      ptype.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
    pload_type = 1;
  else if (ptype.equalsIgnoreCase("SYS.ANYDATA"))
    pload_type = 3;
  else
    pload_type = 2;

  ((AQjmsConsumer)receiver).purgeSeen(msgid_seen, pload_type);
  // The ids are cleared only after a successful purge. If purgeSeen throws, they stay and can be
  // purged again.
  msgid_seen.clear();
  AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "purged");
}

/**
 * specify an user-defined transformation to apply to the payload after
 * dequeue
 */
public void setTransformation(String transformation)
{
  ((AQjmsConsumer)receiver).setTransformation(transformation);
}

/**
 * returns transformation, or null if none specified
 */
public String getTransformation()
{
  return ((AQjmsConsumer)receiver).getTransformation();
}

}
