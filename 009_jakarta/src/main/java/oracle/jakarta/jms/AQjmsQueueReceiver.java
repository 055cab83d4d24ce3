package oracle.jakarta.jms;

import jakarta.jms.QueueReceiver;

/**
 * The AQ queue receiver; AQjmsConsumer implements it.
 */
public interface AQjmsQueueReceiver extends QueueReceiver
{
}
