/*
 * The setters keep their settings in fields, and these are pushed to the shared MessageProducer
 * only inside send. That happens under a lock on the producer, so two JMSProducers of one context
 * cannot mix their settings. Each typed send overload builds the matching message from the session
 * and then calls send(Destination, Message), which first copies properties and headers onto it.
 * Every checked JMSException becomes unchecked through AQjmsUtil.convertToRuntimeException, as the
 * simplified API expects. Every setter returns this for chaining.
 */
package oracle.jakarta.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.CompletionListener;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.JMSProducer;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The implementation class for the JMSProducer interface. The producers of one context share one
 * unidentified MessageProducer, so each JMSProducer keeps its own settings, message properties
 * and headers and applies them to every message it sends. The properties are held on a scratch
 * message of the session, which gives them the JMS property rules and conversions.
 */
public class AQjmsJMSProducer implements JMSProducer
{
    /**
     * Used to create the scratch property message and the messages built by the typed send
     * methods.
     */
    private final Session session;
    /**
     * Shared with the other producers of the context; send locks on it while it sets flags and
     * sends.
     */
    private final MessageProducer producer;

    /**
     * These start at the JMS defaults and are passed as arguments on each send, so they never
     * depend on what another producer left on the shared MessageProducer.
     */
    private int deliveryMode = Message.DEFAULT_DELIVERY_MODE;
    private int priority = Message.DEFAULT_PRIORITY;
    private long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
    private long deliveryDelay = Message.DEFAULT_DELIVERY_DELAY;
    private boolean disableMessageID = false;
    private boolean disableMessageTimestamp = false;
    /**
     * When not null, send uses the asynchronous send overload with this listener.
     */
    private CompletionListener completionListener = null;

    /**
     * Created on first use by props(). null means no property was ever set, which lets send,
     * clearProperties, propertyExists and getPropertyNames skip their work.
     */
    private Message properties = null;
    private String correlationID = null;
    /**
     * At most one of the two correlation forms is non-null, because each setter clears the other.
     */
    private byte[] correlationIDAsBytes = null;
    private String type = null;
    private Destination replyTo = null;

    AQjmsJMSProducer(Session session, MessageProducer producer, AQjmsJMSContext context)
    {
        // No message is created here; the scratch property holder is made lazily.
        AQjmsOracleDebug.trace(5, "AQjmsJMSProducer", "constructor");
        this.session = session;
        this.producer = producer;
    }

    private Message props() throws JMSException
    {
        // Lazy creation means a producer that never touches properties never asks the session for
        // a message.
        if (properties == null)
            properties = session.createMessage();
        return properties;
    }

    public JMSProducer send(Destination destination, Message message)
    {
        try
        {
            // Properties are copied by name through setObjectProperty, so each value keeps the
            // type it was set with, and a property of the same name already on the message is
            // overwritten.
            if (properties != null)
                for (Object name : Collections.list(properties.getPropertyNames()))
                    message.setObjectProperty((String)name, properties.getObjectProperty((String)name));
            // Only one correlation form is ever non-null, because the setters clear each other.
            if (correlationIDAsBytes != null)
                message.setJMSCorrelationIDAsBytes(correlationIDAsBytes);
            else if (correlationID != null)
                message.setJMSCorrelationID(correlationID);
            // A null type or reply-to leaves whatever value the message already carries.
            if (type != null)
                message.setJMSType(type);
            if (replyTo != null)
                message.setJMSReplyTo(replyTo);
            // The lock covers both the per-producer flags and the send, so another JMSProducer
            // cannot change the flags between setting them and sending.
            synchronized (producer)
            {
                producer.setDisableMessageID(disableMessageID);
                producer.setDisableMessageTimestamp(disableMessageTimestamp);
                producer.setDeliveryDelay(deliveryDelay);
                if (completionListener != null)
                    producer.send(destination, message, deliveryMode, priority, timeToLive,
                                  completionListener);
                else
                    producer.send(destination, message, deliveryMode, priority, timeToLive);
            }
        }
        catch (JMSException e)
        {
            // The simplified API throws no checked exceptions, so the JMSException is converted to
            // its runtime counterpart.
            throw AQjmsUtil.convertToRuntimeException(e);
        }
        return this;
    }

    public JMSProducer send(Destination destination, String body)
    {
        try
        {
            // Builds a text message and routes it through the general send, so properties and
            // headers are applied.
            return send(destination, session.createTextMessage(body));
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    public JMSProducer send(Destination destination, Map<String, Object> body)
    {
        try
        {
            MapMessage message = session.createMapMessage();
            // A null map sends an empty MapMessage. Each entry goes through setObject, which
            // enforces the value types a MapMessage accepts.
            if (body != null)
                for (Map.Entry<String, Object> e : body.entrySet())
                    message.setObject(e.getKey(), e.getValue());
            return send(destination, message);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    public JMSProducer send(Destination destination, byte[] body)
    {
        try
        {
            BytesMessage message = session.createBytesMessage();
            // A null array sends an empty BytesMessage.
            if (body != null)
                message.writeBytes(body);
            return send(destination, message);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    public JMSProducer send(Destination destination, Serializable body)
    {
        try
        {
            return send(destination, session.createObjectMessage(body));
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    public JMSProducer setDisableMessageID(boolean value) { disableMessageID = value; return this; }
    public boolean getDisableMessageID() { return disableMessageID; }

    public JMSProducer setDisableMessageTimestamp(boolean value) { disableMessageTimestamp = value; return this; }
    public boolean getDisableMessageTimestamp() { return disableMessageTimestamp; }

    public JMSProducer setDeliveryMode(int deliveryMode) { this.deliveryMode = deliveryMode; return this; }
    public int getDeliveryMode() { return deliveryMode; }

    public JMSProducer setPriority(int priority) { this.priority = priority; return this; }
    public int getPriority() { return priority; }

    public JMSProducer setTimeToLive(long timeToLive) { this.timeToLive = timeToLive; return this; }
    public long getTimeToLive() { return timeToLive; }

    public JMSProducer setDeliveryDelay(long deliveryDelay) { this.deliveryDelay = deliveryDelay; return this; }
    public long getDeliveryDelay() { return deliveryDelay; }

    public JMSProducer setAsync(CompletionListener completionListener)
    {
        // Passing null switches back to synchronous sends.
        this.completionListener = completionListener;
        return this;
    }
    public CompletionListener getAsync() { return completionListener; }

    /**
     * Every typed setProperty overload boxes its value and stores it with setObjectProperty on the
     * scratch message, so name and type checks are those of a session message.
     */
    private JMSProducer setProp(String name, Object value)
    {
        try
        {
            props().setObjectProperty(name, value);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
        return this;
    }

    public JMSProducer setProperty(String name, boolean value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, byte value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, short value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, int value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, long value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, float value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, double value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, String value) { return setProp(name, value); }
    public JMSProducer setProperty(String name, Object value) { return setProp(name, value); }

    public JMSProducer clearProperties()
    {
        try
        {
            // Without a scratch message there is nothing to clear, and none is created here.
            if (properties != null)
                properties.clearProperties();
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
        return this;
    }

    public boolean propertyExists(String name)
    {
        try
        {
            // Answers false without creating the scratch message.
            return properties != null && properties.propertyExists(name);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
    }

    public boolean getBooleanProperty(String name)
    {
        // The getters create the scratch message when needed, so an unset name behaves as it would
        // on any empty message from the session.
        try { return props().getBooleanProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public byte getByteProperty(String name)
    {
        try { return props().getByteProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public short getShortProperty(String name)
    {
        try { return props().getShortProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public int getIntProperty(String name)
    {
        try { return props().getIntProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public long getLongProperty(String name)
    {
        try { return props().getLongProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public float getFloatProperty(String name)
    {
        try { return props().getFloatProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public double getDoubleProperty(String name)
    {
        try { return props().getDoubleProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public String getStringProperty(String name)
    {
        try { return props().getStringProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public Object getObjectProperty(String name)
    {
        try { return props().getObjectProperty(name); }
        catch (JMSException e) { throw AQjmsUtil.convertToRuntimeException(e); }
    }

    public Set<String> getPropertyNames()
    {
        // A new set is built on every call, so changing it does not reach this producer.
        Set<String> names = new HashSet<String>();
        try
        {
            if (properties != null)
                for (Object name : Collections.list(properties.getPropertyNames()))
                    names.add((String)name);
        }
        catch (JMSException e)
        {
            throw AQjmsUtil.convertToRuntimeException(e);
        }
        return names;
    }

    public JMSProducer setJMSCorrelationIDAsBytes(byte[] correlationID)
    {
        // The array is kept as the caller passed it, and the string form is cleared.
        this.correlationIDAsBytes = correlationID;
        this.correlationID = null;
        return this;
    }

    public byte[] getJMSCorrelationIDAsBytes() { return correlationIDAsBytes; }

    public JMSProducer setJMSCorrelationID(String correlationID)
    {
        this.correlationID = correlationID;
        this.correlationIDAsBytes = null;
        return this;
    }

    public String getJMSCorrelationID() { return correlationID; }

    public JMSProducer setJMSType(String type) { this.type = type; return this; }
    public String getJMSType() { return type; }

    public JMSProducer setJMSReplyTo(Destination replyTo) { this.replyTo = replyTo; return this; }
    public Destination getJMSReplyTo() { return replyTo; }
}
