package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.QueueReceiver;

/**
 * The AQ queue receiver, with the same AQ extensions as AQjmsTopicSubscriber; AQjmsConsumer
 * implements it.
 */
public interface AQjmsQueueReceiver extends QueueReceiver
{
public int getNavigationMode()
throws JMSException;

public void setNavigationMode(int navigation)
throws JMSException;

public void receiveNoData()
throws JMSException;

public void receiveNoData(long timeout)
throws JMSException;

public Message receive(AQjmsSignature sign)
throws JMSException;

public Message receive(long timeout, AQjmsSignature sign)
throws JMSException;

public Message receiveSignature()
throws JMSException;

public Message receiveSignature(long timeout)
throws JMSException;
}
