package oracle.jakarta.AQ;

/**
 * Constants of the AQ Java API; AQjmsConstants extends this class.
 */
public class AQConstants
{
  // payload types of a queue and of its messages
  public static final int OBJECT_TYPE_PAYLOAD = 1;
  public static final int RAW_TYPE_PAYLOAD = 2;
}
