package oracle.jakarta.jms;

import jakarta.jms.JMSConsumer;
import jakarta.jms.JMSException;
import jakarta.jms.JMSRuntimeException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;

/**
 * The implementation class for the JMSConsumer interface.
 */
public class AQjmsJMSConsumer implements JMSConsumer
{
    /**
     * Assumed to be an AQjmsConsumer for the methods that cast it; any other implementation causes
     * a ClassCastException there.
     */
    private final MessageConsumer consumer;


    /**
     * Held but not read by any method shown here.
     */
    private final AQjmsJMSContext context;
    AQjmsJMSConsumer(AQjmsJMSContext context, MessageConsumer consumer)
    {
        AQjmsOracleDebug.trace(5, "AQjmsJMSConsumer", "constructor");
        this.context = context;
        this.consumer = consumer;
        // a context with autoStart starts its connection when a consumer is created
        if (context.getAutoStart())
            context.start();
    }

    /**
     * <p>Get this consumer's message selector expression.</p>
     *
     * @return this consumer's message selector
     *@exception JMSRuntimeException if one of the JMS classes throws a JMSException.
     */
    public String getMessageSelector()
    {
        try
        {
            // Checked JMSException is converted to the unchecked JMSRuntimeException, as the
            // JMSConsumer interface requires.
            return ((AQjmsConsumer) consumer).getMessageSelector();
        }
        catch (JMSException e)
        {
            AQjmsOracleDebug.traceEx(3, "AQjmsJMSConsumer.getMessageSelector", e);
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Get the {@link jakarta.jms.MessageListener} for this consumer.</p>
     *
     * @return the {@link MessageListener} for this consumer
     *@exception JMSRuntimeException if one of the JMS classes throws a JMSException.
     *
     */
    public MessageListener getMessageListener() throws JMSRuntimeException
    {
        try
        {
            return ((AQjmsConsumer) consumer).getMessageListener();
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Set the {@link MessageListener} for this consumer.</p>
     *
     * @param listener the MessageListener to be set for this consumer
     *@exception JMSRuntimeException if one of the JMS classes throws a JMSException.
     */
    public void setMessageListener(MessageListener listener) throws JMSRuntimeException
    {
        // A listener set here replaces any earlier one on the underlying consumer.
        try
        {
            ((AQjmsConsumer) consumer).setMessageListener(listener);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Receive the next message produced for this message consumer.</p>
     *
     * @return the next message produced for this consumer
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public Message receive()
    {
        try
        {
            // Blocks until a message arrives or the consumer is closed.
            return ((AQjmsConsumer) consumer).receive();
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Receive the next message produced for this message consumer,
     * using a timeout value to block before quitting.</p>
     *
     * @param  timeout the timeout value (in milliseconds)
     * @return the next message produced for this consumer, or
     * null if none arrives in time
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public Message receive(long timeout)
    {
        try
        {
            // A timeout of 0 follows the JMS rule of waiting indefinitely.
            return ((AQjmsConsumer) consumer).receive(timeout);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Receive the next message produced for this message consumer
     * if one is immediately available.</p>
     *
     * @return the next message produced for this consumer, or null if one is not available
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public Message receiveNoWait()
    {
        try
        {
            return ((AQjmsConsumer) consumer).receiveNoWait();
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    /**
     * <p>Close the message consumer.</p>
     *
     * @throws JMSRuntimeException if one of the underlying JMS classes throws a JMSException.
     */
    public void close()
    {
        try
        {
            // Called through the interface, without a cast, so any MessageConsumer can be closed.
            consumer.close();
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }


    /**
     * <p>Receive the next message produced by this message consumer, converted to the specified type.</p>
     *
     * @param c the Class to be used to convert the message body to
     *
     * @return  the body of the received message, or null if no message was received
     *
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public <T> T receiveBody(Class<T> c)
    {
        try
        {
            // getBody throws if the body cannot be assigned to c. The message has already been
            // consumed by then, so in some acknowledgement modes it may be lost.
            Message message = consumer.receive();
            return (message == null) ? null : message.getBody(c);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }


    /**
     * <p>Receive the next message produced by this message consumer within the timeout,
     * converted to the specified type.</p>
     *
     * @param c the Class to be used to convert the message body to
     * @param timeout the timeout value (in milliseconds)
     *
     * @return  the body of the received message, or null if no message was received
     *
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public <T> T receiveBody(Class<T> c, long timeout)
    {
        try
        {
            // As with receiveBody(Class): null is returned on timeout, and a failed conversion
            // comes after the message was received.
            Message message = consumer.receive(timeout);
            return (message == null) ? null : message.getBody(c);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }


    /**
     * <p>Receive the next message if one is immediately available
     * and convert it to the specified type.</p>
     *
     * @param c the Class to be used to convert the message body to
     *
     * @return  the body of the received message, or null if none is available
     *@exception JMSRuntimeException if the underlying consumer throws a JMSException.
     */
    public <T> T receiveBodyNoWait(Class<T> c)
    {
        try
        {
            // Returns null right away when no message is ready.
            Message message = consumer.receiveNoWait();
            return (message == null) ? null : message.getBody(c);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }
}
