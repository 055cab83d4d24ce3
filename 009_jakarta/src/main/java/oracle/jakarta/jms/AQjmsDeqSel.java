package oracle.jakarta.jms;

import java.io.Reader;

import oracle.jakarta.jms.AQjmsParser.Lexer;
import oracle.jakarta.jms.AQjmsParser.Token;

/**
 * Dequeue selector parser: recognises the queue selectors that AQ dequeues by message id or
 * correlation id instead of by condition,
 *   JMSMessageID = 'ID:<32 hex digits>' ;   (msg_id gets the 16 bytes)
 *   JMSCorrelationID = '<text>' ;           (corr_id gets the text)
 * DequeueSelector returns the header name. Any other "identifier = 'string'" selector returns
 * that identifier (not a dequeue selector); anything else fails with ParseException.
 */
public class AQjmsDeqSel
{
  private final Lexer lex;

  byte[] msg_id = null;
  String corr_id = null;

  public AQjmsDeqSel(Reader in)
  {
    lex = new Lexer(in);
  }

  public String DequeueSelector() throws ParseException
  {
    Token name = lex.next();
    if (name.kind != Token.IDENT)
      throw lex.error("an identifier", name);
    lex.expect("=");
    Token value = lex.next();
    if (value.kind != Token.STRING)
      throw lex.error("a string literal", value);
    lex.expect(";");
    lex.expect(null);

    // The token still has its quotes and its doubled quotes. For example, 'O''Brien' gives
    // O'Brien.
    String text = value.text.substring(1, value.text.length() - 1).replace("''", "'");
    if (name.text.equals("JMSMessageID"))
    {
      // matches() needs the whole text to fit, so any character after the last hex digit is
      // rejected.
      if (!text.matches("ID:[0-9A-Fa-f]{" + (2 * AQjmsConstants.MSGID_LEN) + "}"))
        throw new ParseException("Invalid JMSMessageID " + value.text + " at column "
                                 + value.column + ". Was expecting 'ID:' and "
                                 + (2 * AQjmsConstants.MSGID_LEN) + " hex digits.");
      msg_id = new byte[AQjmsConstants.MSGID_LEN];
      for (int i = 0; i < msg_id.length; i++)
        msg_id[i] = (byte)Integer.parseInt(text.substring(3 + 2 * i, 5 + 2 * i), 16);
    }
    else if (name.text.equals("JMSCorrelationID"))
    {
      corr_id = text;
    }
    // For any other identifier, neither msg_id nor corr_id is set.
    return name.text;
  }
}
