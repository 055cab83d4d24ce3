/*
 * Translates a JMS message selector that ends in ';' into AQ rule text by recursive descent. The
 * Lexer reads the whole input in its constructor and splits it into tokens on the first peek. The
 * grammar methods, from orExpr down to primary, each return an AQjmsParserExpr that holds SQL text
 * and a type. A user property stays an untyped variable until a comparison, arithmetic or
 * condition context picks its type. value() then renders it as a get_*_property call of the
 * header, and cond() turns a boolean operand into "... = 1". setCompliant and initForJmsSharded
 * must be called before SubscriberRule, because identifier reads compliant during the parse.
 */
package oracle.jakarta.jms;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rule parser: turns a JMS message selector, terminated by ';', into the AQ rule (a SQL
 * condition on the queue table row "tab") used as subscriber rule or dequeue condition.
 *
 * Header fields become message properties of the row: JMSPriority -> priority (in compliant
 * mode mapped onto the JMS range, as AQjmsMessage.toJMSPriority does), JMSCorrelationID ->
 * corrid, JMSMessageID -> 'ID:' || RAWTOHEX(msgid), JMSTimestamp -> enq_time in milliseconds,
 * JMSType and JMSX* -> attributes of the SYS.AQ$_JMS_HEADER, JMSDeliveryMode -> the
 * JMS_OracleDeliveryMode property the producer sets. Other identifiers are user properties read
 * through the header's get_*_property functions, typed by what they are compared with (string
 * by default). Booleans are numbers 1 / 0 in the rule.
 */
public class AQjmsParser
{
  /**
   * Prefix of the JMS header object in the queue table row; both header attributes and the
   * property getter calls are built on it.
   */
  private static final String HDR = "tab.user_data.header.";

  private final Lexer lex;
  private int dest_pload_type = AQjmsConstants.DESTPLOAD_JMSTYPE;
  /**
   * When true, JMSPriority is rendered as (9 - priority), so "JMSPriority >= 5" becomes "(9 -
   * priority) >= 5".
   */
  private boolean compliant = false;

  public AQjmsParser(Reader in)
  {
    // The whole reader is consumed here; an IOException becomes a TokenMgrError, not a
    // ParseException.
    lex = new Lexer(in);
  }

  public AQjmsParser(InputStream in)
  {
    // InputStreamReader without a charset decodes with the platform default charset.
    this(new InputStreamReader(in));
  }

  public void setDestPayloadType(int dest_pload_type)
  {
    this.dest_pload_type = dest_pload_type;
  }

  public void setCompliant(boolean compliant)
  {
    this.compliant = compliant;
  }

  /**
   * JMS sharded queues keep the JMS priority as given, so no priority mapping applies.
   */
  public void initForJmsSharded()
  {
    dest_pload_type = AQjmsConstants.DESTPLOAD_JMSTYPE_SHARDED;
    compliant = false;
  }

  /**
   * SubscriberRule := OrExpr ';' EOF
   */
  public String SubscriberRule() throws ParseException
  {
    AQjmsParserExpr e = orExpr();
    lex.expect(";");
    // Expecting EOF after the ';' rejects any text that follows it, e.g. "x > 1; y".
    lex.expect(null);
    // Worked example: "weight > 2;" gives "tab.user_data.header.get_double_property('weight') >
    // 2", because typeOf takes the numeric type of 2 for the property.
    return cond(e);
  }

  // ---------------------------------------------------------------- grammar

  private AQjmsParserExpr orExpr() throws ParseException
  {
    AQjmsParserExpr e = andExpr();
    while (lex.acceptKeyword("OR"))
      e = bool(cond(e) + " OR " + cond(andExpr()));
    return e;
  }

  private AQjmsParserExpr andExpr() throws ParseException
  {
    AQjmsParserExpr e = notExpr();
    while (lex.acceptKeyword("AND"))
      e = bool(cond(e) + " AND " + cond(notExpr()));
    return e;
  }

  private AQjmsParserExpr notExpr() throws ParseException
  {
    if (lex.acceptKeyword("NOT"))
      return bool("NOT " + cond(notExpr()));
    return comparison();
  }

  private AQjmsParserExpr comparison() throws ParseException
  {
    // After the left operand, the next token picks the form: a comparison operator, [NOT] BETWEEN
    // / IN / LIKE, IS [NOT] NULL, or none, in which case the bare operand is returned.
    AQjmsParserExpr left = additive();
    Token t = lex.peek();
    if (t.isOp("=", "<>", "<", "<=", ">", ">="))
    {
      lex.next();
      AQjmsParserExpr right = additive();
      // The type is worked out before rendering, so a property on either side is read with the
      // getter that matches the other side.
      int type = typeOf(left, right);
      // A condition such as "(a = 1)" cannot be a comparison operand; the error reports the
      // comparison operator token.
      if (left.isOperator() || right.isOperator())
        throw lex.error("a comparison operand", t);
      return bool(value(left, type) + " " + t.text + " " + value(right, type));
    }
    // NOT is taken here only as a prefix of BETWEEN, IN or LIKE; anything else after it fails
    // below.
    boolean not = lex.acceptKeyword("NOT");
    if (lex.acceptKeyword("BETWEEN"))
    {
      AQjmsParserExpr low = additive();
      // expectKeyword uses up this AND, so andExpr does not see it as a logical AND.
      lex.expectKeyword("AND");
      AQjmsParserExpr high = additive();
      // BETWEEN is always numeric: "x BETWEEN 1 AND 5" becomes
      // "tab.user_data.header.get_double_property('x') BETWEEN 1 AND 5".
      int num = AQjmsParserExpr.EXPR_NUMERIC;
      return bool(value(left, num) + (not ? " NOT" : "") + " BETWEEN " + value(low, num)
                  + " AND " + value(high, num));
    }
    if (lex.acceptKeyword("IN"))
    {
      lex.expect("(");
      StringBuilder list = new StringBuilder();
      do
      {
        Token s = lex.next();
        if (s.kind != Token.STRING)
          throw lex.error("a string literal", s);
        // Only string literals are allowed, and each is copied with its quotes and joined by ", ".
        list.append(list.length() == 0 ? "" : ", ").append(s.text);
      } while (lex.accept(","));
      lex.expect(")");
      return bool(value(left, AQjmsParserExpr.EXPR_STRING) + (not ? " NOT" : "") + " IN ("
                  + list + ")");
    }
    if (lex.acceptKeyword("LIKE"))
    {
      Token pattern = lex.next();
      if (pattern.kind != Token.STRING)
        throw lex.error("a string literal", pattern);
      // The pattern and any ESCAPE literal are copied into the rule as written, quotes included.
      String rule = value(left, AQjmsParserExpr.EXPR_STRING) + (not ? " NOT" : "") + " LIKE "
                    + pattern.text;
      if (lex.acceptKeyword("ESCAPE"))
      {
        Token esc = lex.next();
        if (esc.kind != Token.STRING)
          throw lex.error("a string literal", esc);
        rule += " ESCAPE " + esc.text;
      }
      return bool(rule);
    }
    if (not)
      throw lex.error("BETWEEN, IN or LIKE", lex.peek());
    if (lex.acceptKeyword("IS"))
    {
      boolean isNot = lex.acceptKeyword("NOT");
      lex.expectKeyword("NULL");
      // The error points at the token after the left operand, since t was peeked before IS.
      if (!left.isVariable() && !left.isString() && !left.isNumeric())
        throw lex.error("an identifier before IS NULL", t);
      return bool(value(left, AQjmsParserExpr.EXPR_STRING) + (isNot ? " IS NOT NULL" : " IS NULL"));
    }
    // No operator followed, so the caller decides whether the operand is used as a value or as a
    // condition.
    return left;
  }

  private AQjmsParserExpr additive() throws ParseException
  {
    AQjmsParserExpr e = multiplicative();
    Token t;
    while ((t = lex.peek()).isOp("+", "-"))
    {
      lex.next();
      // Left-associative loop; each operand is forced to numeric, so a property in "a - b" is read
      // with get_double_property.
      e = num(value(e, AQjmsParserExpr.EXPR_NUMERIC) + " " + t.text + " "
              + value(multiplicative(), AQjmsParserExpr.EXPR_NUMERIC));
    }
    return e;
  }

  private AQjmsParserExpr multiplicative() throws ParseException
  {
    AQjmsParserExpr e = unary();
    Token t;
    while ((t = lex.peek()).isOp("*", "/"))
    {
      lex.next();
      e = num(value(e, AQjmsParserExpr.EXPR_NUMERIC) + " " + t.text + " "
              + value(unary(), AQjmsParserExpr.EXPR_NUMERIC));
    }
    return e;
  }

  private AQjmsParserExpr unary() throws ParseException
  {
    Token t = lex.peek();
    if (t.isOp("+", "-"))
    {
      lex.next();
      // The sign is put directly before the operand text, so "-x" becomes
      // "-tab.user_data.header.get_double_property('x')".
      return num(t.text + value(unary(), AQjmsParserExpr.EXPR_NUMERIC));
    }
    return primary();
  }

  private AQjmsParserExpr primary() throws ParseException
  {
    // At EOF next() does not advance, so a missing operand is reported as <EOF>.
    Token t = lex.next();
    AQjmsParserExpr e = new AQjmsParserExpr();
    switch (t.kind)
    {
      case Token.STRING:
        e.setTypeString();
        e.setString(t.text);
        return e;
      case Token.NUMBER:
        e.setTypeNumeric();
        e.setString(t.text);
        return e;
      case Token.IDENT:
        return identifier(t.text);
      case Token.KEYWORD:
        if (t.text.equals("TRUE") || t.text.equals("FALSE"))
        {
          e.setTypeBooleanLiteral();
          // TRUE and FALSE become the numbers 1 and 0; any other keyword here is an error.
          e.setString(t.text.equals("TRUE") ? "1" : "0");
          return e;
        }
        break;
      case Token.OP:
        if (t.text.equals("("))
        {
          AQjmsParserExpr inner = orExpr();
          lex.expect(")");
          e.setType(inner.getType());
          // Parentheses are kept around a non-variable so the inner precedence survives; a
          // parenthesised property stays a bare name so a later comparison can still type it.
          e.setString(inner.isVariable() ? inner.getString() : "(" + inner.getString() + ")");
          return e;
        }
        break;
    }
    throw lex.error("a literal, an identifier or '('", t);
  }

  /**
   * Header fields get their column or header attribute at once; user properties stay variables
   * until the comparison they are used in gives them a type.
   */
  private AQjmsParserExpr identifier(String name)
  {
    AQjmsParserExpr e = new AQjmsParserExpr();
    String col = null;
    int type = AQjmsParserExpr.EXPR_STRING;
    switch (name)
    {
      case "JMSPriority":
        // Compliant mode maps the stored priority onto the JMS range, e.g. stored 2 is compared as
        // 7.
        col = compliant ? "(9 - priority)" : "priority";
        type = AQjmsParserExpr.EXPR_NUMERIC;
        break;
      case "JMSCorrelationID": col = "corrid"; break;
      case "JMSMessageID": col = "('ID:' || RAWTOHEX(msgid))"; break;
      case "JMSTimestamp":
        // The date difference is in days, and 86400000 is the number of milliseconds in a day,
        // giving milliseconds since 1970-01-01.
        col = "((CAST(enq_time AS DATE) - DATE '1970-01-01') * 86400000)";
        type = AQjmsParserExpr.EXPR_NUMERIC;
        break;
      case "JMSType": col = HDR + "type"; break;
      case "JMSXUserID": col = HDR + "userid"; break;
      case "JMSXAppID": col = HDR + "appid"; break;
      case "JMSXGroupID": col = HDR + "groupid"; break;
      case "JMSXGroupSeq":
        col = HDR + "groupseq";
        type = AQjmsParserExpr.EXPR_NUMERIC;
        break;
      case "JMSDeliveryMode":
        // DECODE maps a property value of '1' to 'NON_PERSISTENT' and anything else, null
        // included, to 'PERSISTENT'.
        col = "DECODE(" + property("JMS_OracleDeliveryMode", AQjmsParserExpr.EXPR_STRING)
              + ", '1', 'NON_PERSISTENT', 'PERSISTENT')";
        break;
      // Any other name is a user property, left untyped until it is used.
      default:
        e.setTypeVariable();
        e.setString(name);
        return e;
    }
    e.setType(type);
    e.setString(col);
    return e;
  }

  private static String property(String name, int type)
  {
    String fn;
    if (type == AQjmsParserExpr.EXPR_NUMERIC)
      fn = "get_double_property";
    else if ((type & AQjmsParserExpr.EXPR_BOOLEAN) != 0)
      fn = "get_int_property";
    else
      fn = "get_string_property";
    // Single quotes in the name are doubled so it stays inside the SQL literal: O'x becomes
    // 'O''x'.
    return HDR + fn + "('" + name.replace("'", "''") + "')";
  }

  // ---------------------------------------------------------------- typing and rendering

  private static AQjmsParserExpr bool(String rule)
  {
    AQjmsParserExpr e = new AQjmsParserExpr();
    e.setTypeOperator();
    e.setString(rule);
    return e;
  }

  private static AQjmsParserExpr num(String rule)
  {
    AQjmsParserExpr e = new AQjmsParserExpr();
    e.setTypeNumeric();
    e.setString(rule);
    return e;
  }

  /**
   * The type both sides of a comparison take: that of the side that is not a property, string
   * when both are properties.
   */
  private static int typeOf(AQjmsParserExpr left, AQjmsParserExpr right)
  {
    // Both sides variables, as in "a = b": each is read as a string; in "3 = x" the numeric
    // literal types x.
    AQjmsParserExpr known = left.isVariable() ? right : left;
    if (known.isVariable())
      return AQjmsParserExpr.EXPR_STRING;
    return known.isBoolean() ? AQjmsParserExpr.EXPR_BOOLEAN : known.getType();
  }

  /**
   * The expression as a value of the given type; a property is read with the getter of that
   * type.
   */
  private String value(AQjmsParserExpr e, int type) throws ParseException
  {
    if (e.isVariable())
      return property(e.getString(), type);
    // Catches a condition used in arithmetic, e.g. "(a = 1) + 2".
    if (e.isOperator())
      throw new ParseException("Condition used as a value: " + e.getString());
    return e.getString();
  }

  /**
   * The expression as a condition: a boolean property or literal is compared with 1.
   */
  private String cond(AQjmsParserExpr e) throws ParseException
  {
    if (e.isOperator())
      return e.getString();
    if (e.isVariable() || e.isBooleanLiteral())
      return value(e, AQjmsParserExpr.EXPR_BOOLEAN) + " = 1";
    // A lone number or string, e.g. "5;", is not a condition and fails here.
    throw new ParseException("Not a boolean expression: " + e.getString());
  }

  // ---------------------------------------------------------------- tokens

  static final class Token
  {
    static final int EOF = 0, OP = 1, STRING = 2, NUMBER = 3, IDENT = 4, KEYWORD = 5;

    final int kind;
    final String text;
    /**
     * 1-based column of the token's first character, shown in error messages.
     */
    final int column;

    Token(int kind, String text, int column)
    {
      this.kind = kind;
      this.text = text;
      this.column = column;
    }

    boolean isOp(String... ops)
    {
      // A non-operator token never matches, so a string literal '=' is not taken as the operator.
      if (kind != OP)
        return false;
      for (String op : ops)
        if (op.equals(text))
          return true;
      return false;
    }

    public String toString()
    {
      return kind == EOF ? "<EOF>" : "\"" + text + "\"";
    }
  }

  /**
   * Splits selector text into tokens: string literals ('' stands for a quote), exact and
   * approximate numbers, identifiers (Java identifiers), the keywords of the selector syntax in
   * any case, operators and ( ) , ;
   */
  static final class Lexer
  {
    /**
     * Compared after upper-casing, so "and" and "And" are keywords, while identifiers keep their
     * case.
     */
    private static final List<String> KEYWORDS = List.of("NOT", "AND", "OR", "BETWEEN",
      "LIKE", "ESCAPE", "IN", "IS", "NULL", "TRUE", "FALSE");

    private final String text;
    private List<Token> tokens = null;
    private int pos = 0;

    Lexer(Reader in)
    {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[1024];
      try
      {
        // Reads until read returns -1; an empty reader gives an empty selector.
        for (int n; (n = in.read(buf)) > 0; )
          sb.append(buf, 0, n);
      }
      catch (IOException ex)
      {
        throw new TokenMgrError("Cannot read the selector: " + ex);
      }
      text = sb.toString();
    }

    /**
     * The text is split on the first look at a token, so lexical errors come from the parse.
     */
    private void tokenize(String s)
    {
      tokens = new ArrayList<Token>();
      int i = 0;
      int n = s.length();
      while (i < n)
      {
        char c = s.charAt(i);
        int start = i;
        if (Character.isWhitespace(c))
        {
          i++;
        }
        else if (c == '\'')
        {
          // The literal keeps its outer quotes and its doubled quotes, so it can go into SQL as
          // is: 'it''s' stays 'it''s'.
          StringBuilder lit = new StringBuilder("'");
          i++;
          while (true)
          {
            if (i >= n)
              throw new TokenMgrError("Lexical error at column " + (start + 1)
                                      + ": string literal not closed");
            char d = s.charAt(i++);
            lit.append(d);
            if (d == '\'')
            {
              if (i < n && s.charAt(i) == '\'')
                lit.append(s.charAt(i++));
              else
                break;
            }
          }
          tokens.add(new Token(Token.STRING, lit.toString(), start + 1));
        }
        else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))))
        {
          // Digits and dots are taken greedily; "1.2.3" is then rejected by parseDouble as an
          // invalid number.
          while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            i++;
          if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
          {
            i++;
            if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-'))
              i++;
            while (i < n && Character.isDigit(s.charAt(i)))
              i++;
          }
          String num = s.substring(start, i);
          try
          {
            // Used only for checking; the token keeps the source text.
            Double.parseDouble(num);
          }
          catch (NumberFormatException ex)
          {
            throw new TokenMgrError("Lexical error at column " + (start + 1)
                                    + ": invalid number " + num);
          }
          // A trailing L is skipped but left out of the text, so "10L" becomes the token 10.
          if (i < n && (s.charAt(i) == 'L' || s.charAt(i) == 'l'))
            i++;
          tokens.add(new Token(Token.NUMBER, num, start + 1));
        }
        else if (Character.isJavaIdentifierStart(c))
        {
          while (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
            i++;
          String word = s.substring(start, i);
          // Locale.ROOT keeps keyword matching independent of the default locale's case rules.
          String upper = word.toUpperCase(Locale.ROOT);
          if (KEYWORDS.contains(upper))
            tokens.add(new Token(Token.KEYWORD, upper, start + 1));
          else
            tokens.add(new Token(Token.IDENT, word, start + 1));
        }
        else
        {
          // Two-character operators are tested first so "<=" is not split into "<" and "=".
          String two = (i + 1 < n) ? s.substring(i, i + 2) : "";
          if (two.equals("<>") || two.equals("<=") || two.equals(">="))
          {
            tokens.add(new Token(Token.OP, two, start + 1));
            i += 2;
          }
          else if ("=<>+-*/(),;".indexOf(c) >= 0)
          {
            tokens.add(new Token(Token.OP, String.valueOf(c), start + 1));
            i++;
          }
          else
            throw new TokenMgrError("Lexical error at column " + (start + 1)
                                    + ": unexpected character '" + c + "'");
        }
      }
      // EOF is always the last token, so peek never indexes past the list.
      tokens.add(new Token(Token.EOF, "", n + 1));
    }

    Token peek()
    {
      // Tokenizing is lazy, so a TokenMgrError shows up on the first peek of the parse, not in the
      // constructor.
      if (tokens == null)
        tokenize(text);
      return tokens.get(pos);
    }

    Token next()
    {
      Token t = peek();
      if (t.kind != Token.EOF)
        pos++;
      return t;
    }

    boolean accept(String op)
    {
      if (peek().isOp(op))
      {
        pos++;
        return true;
      }
      return false;
    }

    boolean acceptKeyword(String kw)
    {
      Token t = peek();
      if (t.kind == Token.KEYWORD && t.text.equals(kw))
      {
        pos++;
        return true;
      }
      return false;
    }

    /**
     * Expects the operator op, or the end of the input when op is null.
     */
    void expect(String op) throws ParseException
    {
      Token t = next();
      // With op null only EOF is accepted; otherwise the token must be that exact operator.
      if (op == null ? t.kind != Token.EOF : !t.isOp(op))
        throw error(op == null ? "<EOF>" : "\"" + op + "\"", t);
    }

    void expectKeyword(String kw) throws ParseException
    {
      if (!acceptKeyword(kw))
        throw error(kw, peek());
    }

    ParseException error(String expected, Token found)
    {
      // Gives, for example: Encountered ";" at column 7. Was expecting ")".
      return new ParseException("Encountered " + found + " at column " + found.column
                                + ". Was expecting " + expected + ".");
    }
  }
}
