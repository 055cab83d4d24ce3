package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;

import java.util.Enumeration;

/**
 * A TopicBrowser object is used to browse the messages for a
 * specific topic/subscriber. Unlike a QueueBrowser,
 * an TopicBrowser only shows you the messages that are currently
 * available on the topic/subscriber, i.e., if you do another
 * getEnumeration() you will see messages enqueued since your last
 * getEnumeration().
 * <p>
 * An TopicBrowser is a message consumer that looks at a persistent or
 * buffered subscriber without actually consuming the messages or
 * updating the position in the subscriber. Hence it should be used
 * with caution (e.g. when looking for JMS Poison Messages).
 */
public interface TopicBrowser
{
   /**
    * Gets the topic associated with this TopicBrowser.
    *
    * @return topic for the topic/subscriber.
    *
    * @exception JMSException Browser is terminated
    */
    public Topic getTopic() throws JMSException;

   /**
    * Gets the message selector expression for this topic browser.
    *
    * @return selector expression for the browser,
    *         or null if no expression exists.
    *
    * @exception JMSException Browser is terminated
    */
    public String getMessageSelector() throws JMSException;

  /**
   * The effect of getEnumeration() is to return an enumeration (snapshot)
   * of the messages on the topic/subscriber at the time of the last
   * getEnumeration(). It does not modify the topic/subsrcier in any way.
   *
   * @return An enumeration for browsing the messages
   *
   * @exception JMSException Browser is terminated
   */
   public Enumeration getEnumeration() throws JMSException;

   /**
    * Purge from <em>this</em> topic browser,
    * the messages that have been seen.
    *
    * @exception JMSException Browser is terminated
    */
   public void purgeSeen() throws JMSException;

   /**
    * Since a provider typically allocates significant resources outside
    * the JVM on behalf of an QueueBrowser, clients should close them
    * when they are not needed. This cleans up these resources.
    * Note that Topic browsers are also closed by close() on the
    * Session that created them.
    *
    * @exception JMSException Browser is terminated
    */
   public void close() throws JMSException;
}
