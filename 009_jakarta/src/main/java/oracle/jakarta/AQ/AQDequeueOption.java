package oracle.jakarta.AQ;

/**
 * Dequeue options of the AQ Java API (DBMS_AQ.DEQUEUE_OPTIONS_T). The defaults are those of
 * DBMS_AQ: remove mode (3), next message (3), on-commit visibility (2) and wait forever (-1).
 */
public class AQDequeueOption
{
  /**
   * These fields are package-private with only getters, so only classes in this package change
   * them.
   */
  String consumer_name = null;
  byte[] msg_id = null;
  String correlation = null;
  int dequeue_mode = 3;
  int navigation = 3;
  int visibility = 2;
  int wait_time = -1;
  String condition = null;
  AQSignature signature = null;
  String transformation = null;

  public AQDequeueOption()
  {
  }

  public String getConsumerName()
  {
    return consumer_name;
  }

  public byte[] getMessageId()
  {
    // Returns the held array itself, so changes made by the caller show in this option.
    return msg_id;
  }

  public String getCorrelation()
  {
    return correlation;
  }

  public int getDequeueMode()
  {
    return dequeue_mode;
  }

  public int getNavigationMode()
  {
    return navigation;
  }

  public int getVisibility()
  {
    return visibility;
  }

  public int getWaitTime()
  {
    return wait_time;
  }

  public String getCondition()
  {
    return condition;
  }

  public AQSignature getSignature()
  {
    return signature;
  }

  public String getTransformation()
  {
    return transformation;
  }
}
