package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Topic;

/**
 * The TopicReceiver is a message consumer on a durable topic
 * subscription that also lets clients view the topic upon which
 * this durable subscription is created.
 */

public interface TopicReceiver extends MessageConsumer {

    /**
     * Gets the topic associated with this TopicReceiver.
     *
     * @return topic for the topic/subscriber.
     *
     * @exception JMSException Browser is terminated
     */
    public Topic getTopic() throws JMSException;

}
