/*
 * Concrete topic publisher whose only own code is a constructor passing session and topic to
 * AQjmsProducer, which supplies every interface method.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

public class AQjmsTopicPublisherImpl extends AQjmsProducer
                                 implements AQjmsTopicPublisher
{

  /**
   *  Constructor that takes session and topic
   */
 public AQjmsTopicPublisherImpl(AQjmsSession session,
                            AQjmsDestination topic)
 throws JMSException
 {
   super(session, topic, 20);
 }

}
