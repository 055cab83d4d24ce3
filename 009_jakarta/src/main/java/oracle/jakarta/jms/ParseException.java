package oracle.jakarta.jms;

/**
 * Thrown by the selector parsers (AQjmsParser, AQjmsDeqSel) when the input does not follow the
 * grammar; AQjmsSelector turns it into an InvalidSelectorException.
 */
public class ParseException extends Exception
{
  /**
   * Keeps only the message text; no token position or list of expected tokens is recorded.
   */
  public ParseException(String message)
  {
    super(message);
  }
}
