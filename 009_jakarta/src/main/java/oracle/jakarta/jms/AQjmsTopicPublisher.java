/*
 * Declares the publishing contract for topics. On top of the standard TopicPublisher, each publish
 * overload takes an explicit array of AQjmsAgent recipients, with or without a target topic and
 * with or without delivery mode, priority and time-to-live. A transformation name for enqueue can
 * also be set and read back, where null means none is set.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.Topic;
import jakarta.jms.TopicPublisher;

public interface AQjmsTopicPublisher extends TopicPublisher
{

public void publish(Message message, 
                    AQjmsAgent[] recipients)
throws JMSException ;

public void publish(Topic topic,
                    Message message, 
                    AQjmsAgent[] recipients)
throws JMSException ;

public void publish(Message message, 
                    AQjmsAgent[] recipients,
                    int         deliveryMode,
                    int         priority,
                    long        timetoLive)
throws JMSException ;

public void publish(Topic topic,
                    Message message, 
                    AQjmsAgent[] recipients,
                    int         deliveryMode,
                    int         priority,
                    long        timetoLive)
throws JMSException ;

/**
 * specify an user defined transformation to apply on enqueue
 */
public void setTransformation(String transformation);

/**
 * returns transformation, or null if none specified
 */
public String getTransformation();


}
