package oracle.jakarta.jms;

import oracle.jakarta.AQ.AQQueueProperty;

/**
 * <P>The <CODE>AQjmsDestinationProperty</CODE> Object encapsulates the Oracle AQ
 * destination properties of an Oracle AQ JMS queue or a topic.
 */

public class AQjmsDestinationProperty extends AQQueueProperty
{
  /**
   * Default Constructor.
   */
  public AQjmsDestinationProperty()
  {
    // Every property keeps the AQQueueProperty defaults.
    super();
  }

  /**
   * Constructs <CODE>AQjmsDestinationProperty</CODE> object.
   */
  public AQjmsDestinationProperty (AQQueueProperty aqProp)
  {
    super();

    // Copies each setting from aqProp so this object does not share state with it.
    type = aqProp.getQueueType();
    setMaxRetries(aqProp.getMaxRetries());
    setRetryInterval(aqProp.getRetryInterval());
    setRetentionTime(aqProp.getRetentionTime());
    setComment(aqProp.getComment());
    setSharded(aqProp.isSharded());
    setMigrating(aqProp.isMigrating());
    setJson(aqProp.isJson());
  }
}
