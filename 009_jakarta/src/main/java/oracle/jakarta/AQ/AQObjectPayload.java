package oracle.jakarta.AQ;

/**
 * Object (ADT) payload of an AQ message.
 */
public interface AQObjectPayload
{
}
