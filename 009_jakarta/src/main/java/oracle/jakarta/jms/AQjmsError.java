/*
 * Every throw helper formats its text through getMessage and then always throws, although each one
 * is declared void. Helpers that build standard JMS exceptions pass the code as the string error
 * code. AQjmsException and AQjmsMessageFormatException receive the code as an int. The variants
 * that take a linked exception attach it both as the JMS linked exception and as the Java cause,
 * so either chain shows it.
 */
package oracle.jakarta.jms;

import jakarta.jms.IllegalStateException;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.InvalidSelectorException;
import jakarta.jms.MessageEOFException;
import jakarta.jms.MessageNotReadableException;
import jakarta.jms.MessageNotWriteableException;
import jakarta.jms.TransactionInProgressException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error helpers of the JMS provider: message N of the AQjmsMessages bundle (in the default
 * locale) is formatted as "JMS-N: text", like AQUtil.getMessage, and thrown as the JMS exception
 * the caller asks for, with N as its error code.
 */
public class AQjmsError
{
  /**
   * Private constructor: the class offers only static helpers and is never instantiated.
   */
  private AQjmsError() {}

  /**
   * Returns "JMS-N: text" with the {0}, {1} placeholders filled from args (a null arg becomes
   * ""), or a placeholder text when the bundle has no message N.
   */
  static String getMessage(int code, String... args)
  {
    // The bundle key is the decimal code. For example, code 147 reads key "147", and the result
    // starts with "JMS-147: " followed by the formatted text.
    String key = Integer.toString(code);
    // Nulls are replaced because MessageFormat would print them as the word null. A null args
    // array gives no arguments, so placeholders such as {0} stay in the text as written.
    Object[] fmt_args = new Object[args == null ? 0 : args.length];
    for (int i = 0; i < fmt_args.length; i++)
      fmt_args[i] = (args[i] == null) ? "" : args[i];
    try
    {
      // The bundle is requested on every call; ResourceBundle keeps loaded bundles in its own
      // cache.
      ResourceBundle bundle = ResourceBundle.getBundle("oracle.jakarta.jms.AQjmsMessages");
      return "JMS-" + key + ": " + MessageFormat.format(bundle.getString(key), fmt_args);
    }
    catch (MissingResourceException | IllegalArgumentException ex)
    {
      // IllegalArgumentException comes from a malformed pattern in the bundle text. Either failure
      // yields this fallback text instead of an exception, so building an error message never
      // throws itself.
      return "Message [" + key + "] not found in 'AQjmsMessages'.";
    }
  }

  static void throwEx(int code) throws AQjmsException
  {
    throw new AQjmsException(getMessage(code), code);
  }

  static void throwEx(int code, String arg) throws AQjmsException
  {
    throw new AQjmsException(getMessage(code, arg), code);
  }

  static void throwEx(int code, String arg1, String arg2) throws AQjmsException
  {
    throw new AQjmsException(getMessage(code, arg1, arg2), code);
  }

  static void throwEx(int code, Throwable linked_ex) throws AQjmsException
  {
    throw new AQjmsException(getMessage(code), code, linked_ex);
  }

  /**
   * The only AQjmsException helper without a code: the message is used exactly as given.
   */
  static void throwEx(String message, Throwable linked_ex) throws AQjmsException
  {
    throw new AQjmsException(message, linked_ex);
  }

  static void throwIllegalStateEx(int code, String arg) throws IllegalStateException
  {
    throw new IllegalStateException(getMessage(code, arg), Integer.toString(code));
  }

  static void throwInvalidDestEx(int code) throws InvalidDestinationException
  {
    throw new InvalidDestinationException(getMessage(code), Integer.toString(code));
  }

  static void throwInvalidSelectorEx(int code, String arg) throws InvalidSelectorException
  {
    throw new InvalidSelectorException(getMessage(code, arg), Integer.toString(code));
  }

  static void throwInvalidSelectorEx(int code, String arg, Throwable linked_ex)
    throws InvalidSelectorException
  {
    InvalidSelectorException ex =
      new InvalidSelectorException(getMessage(code, arg), Integer.toString(code));
    // setLinkedException accepts only an Exception, so an Error or another kind of Throwable is
    // attached just as the Java cause.
    if (linked_ex instanceof Exception)
      ex.setLinkedException((Exception)linked_ex);
    ex.initCause(linked_ex);
    throw ex;
  }

  static void throwMsgFormatEx(int code, String arg) throws AQjmsMessageFormatException
  {
    throw new AQjmsMessageFormatException(getMessage(code, arg), code);
  }

  static void throwMsgFormatEx(int code, String arg, Exception linked_ex)
    throws AQjmsMessageFormatException
  {
    AQjmsMessageFormatException ex = new AQjmsMessageFormatException(getMessage(code, arg), code);
    // The cause is attached both as the JMS linked exception and as the Java cause, so callers
    // using either API can reach it.
    ex.setLinkedException(linked_ex);
    ex.initCause(linked_ex);
    throw ex;
  }

  static void throwMsgNotReadableEx(int code) throws MessageNotReadableException
  {
    throw new MessageNotReadableException(getMessage(code), Integer.toString(code));
  }

  static void throwMsgNotWriteableEx(int code) throws MessageNotWriteableException
  {
    throw new MessageNotWriteableException(getMessage(code), Integer.toString(code));
  }

  static void throwEOFileEx(int code, String arg) throws MessageEOFException
  {
    throw new MessageEOFException(getMessage(code, arg), Integer.toString(code));
  }

  static void throwTranInProgressEx(int code, String arg) throws TransactionInProgressException
  {
    throw new TransactionInProgressException(getMessage(code, arg), Integer.toString(code));
  }
}
