package oracle.jakarta.AQ;

/**
 * Constants of the AQ Java API; AQjmsConstants extends this class.
 */
public class AQConstants
{
}
