package oracle.jakarta.AQ;

/**
 * Enqueue options of the AQ Java API (DBMS_AQ.ENQUEUE_OPTIONS_T): visibility (1 immediate,
 * 2 on commit), the relative message id and sequence deviation that place the message, and the
 * transformation applied on enqueue. A null seq_deviation is sent as SQL NULL.
 */
public class AQEnqueueOption
{
  int visibility = 2;
  byte[] relative_msgid = null;
  /**
   * Integer rather than int, so that null can stand for an unset value.
   */
  Integer seq_deviation = null;
  String transformation = null;

  public AQEnqueueOption()
  {
  }

  public int getVisibility()
  {
    return visibility;
  }

  public byte[] getRelMessageId()
  {
    // Returns the held array itself, not a copy.
    return relative_msgid;
  }

  public String getTransformation()
  {
    return transformation;
  }
}
