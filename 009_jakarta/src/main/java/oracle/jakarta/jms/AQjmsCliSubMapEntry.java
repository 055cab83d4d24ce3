/*
 * Holds one client-side subscription record: its topic, selector, noLocal flag, connection id and
 * transformation, plus how many active users it has.
 */
package oracle.jakarta.jms;

import jakarta.jms.Topic;

class AQjmsCliSubMapEntry {
    /**
     * A value of zero marks the subscription inactive, so AQjmsClientSubscriberMap may replace or
     * remove it.
     */
    int    m_activeCount;
    Topic  m_topic;
    String m_selector;
    boolean m_noLocal;
    String  m_connection_id;
    String  m_transformation;

    //m_activeCount set to 1 when we are creating a Subscription.
    AQjmsCliSubMapEntry(int active_count, Topic topic, String selector,
			boolean noLocal, String connection_id,
			String transformation)
    {
      m_activeCount = active_count;
      m_topic = topic;
      m_selector = selector;
      m_noLocal = noLocal;
      m_connection_id = connection_id;
      m_transformation = transformation;
    }

} /* end class AQjmsCliSubMapEntry */
