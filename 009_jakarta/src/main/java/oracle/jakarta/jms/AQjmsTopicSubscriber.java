package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.TopicSubscriber;

/**
*  Oracle specific methods of a topic subscriber
*/
public interface AQjmsTopicSubscriber extends TopicSubscriber
{
/**
 * gets the navigation mode of the messages that are retrieved by this
 * consumer.
 */
public int getNavigationMode()
throws JMSException;

/**
 * sets the navigation mode of the messages that are retrieved by this
 * consumer.
 */
public void setNavigationMode(int navigation)
throws JMSException;

/**
*  Receives a message without returning it.
*
* @exception JMSException  Exception when a JMS operation fails
*/
public void receiveNoData()
throws JMSException;

/**
*  Receives a message without returning it, waiting at most until a
*  timeout expires.
*
*  @param  timeout Timeout in milliseconds
*
* @exception JMSException  Exception when a JMS operation fails
*/
public void receiveNoData(long timeout)
throws JMSException;

/**
 *  Receives a message with a signature.
 *
 *  @param sign          signature of message to be passed to subscriber.
 *  @return The received message.
 *
 * @exception JMSException  Exception when a JMS operation fails
*/
public Message receive(AQjmsSignature sign)
throws JMSException;

/**
 *  Receives a message with signature or with a timeout.
 *
 *  @param  timeout  Timeout in milliseconds.
 *  @param sign      signature of message to be passed to subscriber.
 *
 *  @return The received message.
 *
 * @exception JMSException  Exception when a JMS operation fails
 */

public Message receive(long timeout, AQjmsSignature sign)
throws JMSException;

/** 
 *  Receive a message with signature
 *
 *  @return   The received message.
 *
 * @exception JMSException  Exception thrown when operation fails
 */

public Message receiveSignature()
throws JMSException;

/**
 * Receive a message with signature or with a timeout.
 *
 * @param timeout         Timeout in milliseconds.
 *
 * @return The received message.
 *
 * @exception JMSException     Exception thrown if receive operation fails
 */
public Message receiveSignature(long timeout)
throws JMSException;



}
