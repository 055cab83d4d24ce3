package oracle.jakarta.jms;

/**
 * Thrown by the selector parsers' tokenizer on input it cannot split into tokens: a character
 * that starts no token, or a string literal that is not closed.
 */
public class TokenMgrError extends Error
{
  /**
   * Extends Error, so a catch of ParseException alone does not stop it.
   */
  public TokenMgrError(String message)
  {
    super(message);
  }
}
