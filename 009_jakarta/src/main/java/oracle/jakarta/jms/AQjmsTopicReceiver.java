package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

/**
*  The methods from topic receiver
*/
public interface AQjmsTopicReceiver extends TopicReceiver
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
 *  @param sig           signature of the message to be passed to the subscriber.
 *  @return The received message.
 *
 * @exception JMSException  Exception when a JMS operation fails
*/
public Message receive(AQjmsSignature sig)
throws JMSException;

/**
 *  Receives a message with signature or with a timeout.
 *
 *  @param  timeout  Timeout in milliseconds.
 *  @param sig       signature of the message to be passed to the subscriber.
 *
 *  @return The received message.
 *
 * @exception JMSException  Exception when a JMS operation fails
 */

public Message receive(long timeout, AQjmsSignature sig)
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

/**
 * specify an user-defined transformation to apply to the payload after
 * dequeue
 */
public void setTransformation(String transformation);

/**
 * returns transformation, or null if none specified
 */
public String getTransformation();

}
