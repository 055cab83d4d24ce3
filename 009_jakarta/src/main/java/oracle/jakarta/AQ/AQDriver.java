package oracle.jakarta.AQ;

/**
 * A driver that AQDriverManager holds.
 */
public interface AQDriver
{
}
