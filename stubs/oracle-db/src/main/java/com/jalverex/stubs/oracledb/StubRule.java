/*
 * Stand-in for the Oracle Database's evaluation of AQ rules: the dequeue condition and subscriber rule
 * of a message, in the shapes the AQ JMS selector translation produces (header fields and typed user
 * properties of tab.user_data.header, corrid, priority; comparisons, arithmetic, AND / OR / NOT, IN,
 * LIKE [ESCAPE], BETWEEN, IS [NOT] NULL), with SQL's three-valued logic. Anything else is refused with
 * the error the server gives for a condition it cannot parse.
 */
package com.jalverex.stubs.oracledb;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StubRule
{
  private static final Pattern TOKEN = Pattern.compile(
    "\\s*(?:('(?:[^']|'')*')|(\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?|\\.\\d+)|([A-Za-z_][\\w$#.]*)"
    + "|(<>|!=|<=|>=|[=<>(),+\\-*/]))");

  private final List<String> tokens = new ArrayList<>();
  private final StubDatabase.Msg msg;
  private int pos;

  private StubRule(String rule, StubDatabase.Msg msg) throws SQLException
  {
    this.msg = msg;
    Matcher m = TOKEN.matcher(rule);
    int at = 0;
    while (at < rule.length())
    {
      if (rule.substring(at).isBlank())
        break;
      if (!m.find(at) || m.start() != at)
        throw invalid(rule);
      tokens.add(m.group().trim());
      at = m.end();
    }
  }

  static void check(String rule) throws SQLException
  {
    matches(rule, null);
  }

  static boolean matches(String rule, StubDatabase.Msg msg) throws SQLException
  {
    StubRule r = new StubRule(rule, msg);
    Object v = r.or();
    if (r.pos != r.tokens.size())
      throw invalid(rule);
    return Boolean.TRUE.equals(v);
  }

  private static SQLException invalid(String rule)
  {
    return StubDatabase.error(25452, "invalid rule condition or selector: " + rule);
  }

  private String peek()
  {
    return pos < tokens.size() ? tokens.get(pos) : "";
  }

  private boolean accept(String word)
  {
    if (peek().equalsIgnoreCase(word))
    {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String word) throws SQLException
  {
    if (!accept(word))
      throw invalid(String.join(" ", tokens));
  }

  private Object or() throws SQLException
  {
    Object v = and();
    while (accept("OR"))
    {
      Object r = and();
      v = Boolean.TRUE.equals(v) || Boolean.TRUE.equals(r) ? Boolean.TRUE
          : v == null || r == null ? null : Boolean.FALSE;
    }
    return v;
  }

  private Object and() throws SQLException
  {
    Object v = not();
    while (accept("AND"))
    {
      Object r = not();
      v = Boolean.FALSE.equals(v) || Boolean.FALSE.equals(r) ? Boolean.FALSE
          : v == null || r == null ? null : Boolean.TRUE;
    }
    return v;
  }

  private Object not() throws SQLException
  {
    if (accept("NOT"))
    {
      Object v = not();
      return v == null ? null : !(Boolean) v;
    }
    return predicate();
  }

  private Object predicate() throws SQLException
  {
    if (peek().equals("(") && isCondition())
    {
      pos++;
      Object v = or();
      expect(")");
      return v;
    }
    Object left = additive();
    String op = peek().toUpperCase();
    switch (op)
    {
      case "=": case "<>": case "!=": case "<": case ">": case "<=": case ">=":
        pos++;
        return compare(left, op, additive());
      case "IS":
      {
        pos++;
        boolean negate = accept("NOT");
        expect("NULL");
        return (left == null) != negate;
      }
      default:
        boolean negate = accept("NOT");
        Object v;
        if (accept("IN"))
        {
          expect("(");
          boolean unknown = false;
          v = Boolean.FALSE;
          do
          {
            Object c = compare(left, "=", additive());
            if (Boolean.TRUE.equals(c))
              v = Boolean.TRUE;
            unknown |= c == null;
          }
          while (accept(","));
          expect(")");
          if (!Boolean.TRUE.equals(v) && unknown)
            v = null;
        }
        else if (accept("LIKE"))
        {
          Object pattern = additive();
          Object escape = accept("ESCAPE") ? additive() : null;
          v = left == null || pattern == null ? null : like(left.toString(), pattern.toString(), escape);
        }
        else if (accept("BETWEEN"))
        {
          Object low = additive();
          expect("AND");
          Object high = additive();
          Object a = compare(left, ">=", low);
          Object b = compare(left, "<=", high);
          v = a == null || b == null ? null : (Boolean) a && (Boolean) b;
        }
        else if (!negate && left instanceof Boolean)
          return left;
        else
          throw invalid(String.join(" ", tokens));
        return negate && v != null ? !(Boolean) v : v;
    }
  }

  /** Whether the parenthesis at pos opens a condition rather than an arithmetic expression. */
  private boolean isCondition()
  {
    int depth = 0;
    for (int i = pos; i < tokens.size(); i++)
    {
      String t = tokens.get(i).toUpperCase();
      if (t.equals("("))
        depth++;
      else if (t.equals(")") && --depth == 0)
        return false;
      else if (depth == 1 && (t.matches("=|<>|!=|<|>|<=|>=|AND|OR|NOT|IS|IN|LIKE|BETWEEN")))
        return true;
    }
    return false;
  }

  private Object additive() throws SQLException
  {
    Object v = term();
    while (peek().equals("+") || peek().equals("-"))
    {
      String op = tokens.get(pos++);
      Object r = term();
      v = v == null || r == null ? null
          : op.equals("+") ? number(v).add(number(r)) : number(v).subtract(number(r));
    }
    return v;
  }

  private Object term() throws SQLException
  {
    Object v = unary();
    while (peek().equals("*") || peek().equals("/"))
    {
      String op = tokens.get(pos++);
      Object r = unary();
      // Division by zero throws BigDecimal's ArithmeticException, where Oracle raises ORA-01476.
      // Quotients are rounded to 16 significant digits, fewer than an Oracle NUMBER holds.
      v = v == null || r == null ? null
          : op.equals("*") ? number(v).multiply(number(r))
          : number(v).divide(number(r), java.math.MathContext.DECIMAL64);
    }
    return v;
  }

  private Object unary() throws SQLException
  {
    if (accept("-"))
    {
      Object v = unary();
      return v == null ? null : number(v).negate();
    }
    return primary();
  }

  private Object primary() throws SQLException
  {
    String t = peek();
    if (t.isEmpty())
      throw invalid(String.join(" ", tokens));
    pos++;
    if (t.equals("("))
    {
      Object v = additive();
      expect(")");
      return v;
    }
    if (t.startsWith("'"))
      return t.substring(1, t.length() - 1).replace("''", "'");
    if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.')
      return new BigDecimal(t);
    if (t.equalsIgnoreCase("NULL"))
      return null;
    if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE"))
      return Boolean.valueOf(t);
    String name = t.toLowerCase();
    if (name.startsWith("tab."))
      name = name.substring(4);
    if (accept("("))
    {
      Object arg = additive();
      expect(")");
      return property(name, arg == null ? null : arg.toString());
    }
    return column(name);
  }

  private Object column(String name) throws SQLException
  {
    if (msg == null)
      return null;
    switch (name)
    {
      case "corrid":
        return msg.correlation;
      case "priority":
        return BigDecimal.valueOf(msg.priority);
      case "delay":
        return BigDecimal.valueOf(msg.delay);
      case "expiration":
        return BigDecimal.valueOf(msg.expiration);
      case "user_data.header.type":
        return header(1);
      case "user_data.header.userid":
        return header(2);
      case "user_data.header.appid":
        return header(3);
      case "user_data.header.groupid":
        return header(4);
      case "user_data.header.groupseq":
        return header(5);
      default:
        throw StubDatabase.error(904, "\"" + name.toUpperCase() + "\": invalid identifier");
    }
  }

  private Object header(int index)
  {
    Object v = StubObjects.attribute(msg.payload, 0, index);
    return v instanceof Number ? new BigDecimal(v.toString()) : v;
  }

  private Object property(String function, String name) throws SQLException
  {
    if (!function.startsWith("user_data.header.get_") || !function.endsWith("_property"))
      throw StubDatabase.error(904, "\"" + function.toUpperCase() + "\": invalid identifier");
    if (msg == null)
      return null;
    Object[] props = StubObjects.elementsOf(StubObjects.attribute(msg.payload, 0, 6));
    if (props == null)
      return null;
    for (Object p : props)
    {
      if (name.equals(StubObjects.attribute(p, 0)))
      {
        Object str = StubObjects.attribute(p, 2);
        Object num = StubObjects.attribute(p, 3);
        if (function.contains("get_string_"))
          return str != null ? StubObjects.text(str) : StubObjects.text(num);
        if (num != null)
          return number(num);
        return str == null ? null : number(str);
      }
    }
    return null;
  }

  private static BigDecimal number(Object v) throws SQLException
  {
    if (v instanceof BigDecimal)
      return (BigDecimal) v;
    if (v instanceof Boolean)
      return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
    try
    {
      return new BigDecimal(v.toString().trim());
    }
    catch (NumberFormatException e)
    {
      throw StubDatabase.error(1722, "invalid number");
    }
  }

  private static Object compare(Object a, String op, Object b) throws SQLException
  {
    if (a == null || b == null)
      return null;
    int c;
    if (a instanceof String && b instanceof String)
      c = ((String) a).compareTo((String) b);
    else
      c = number(a).compareTo(number(b));
    switch (op)
    {
      case "=": return c == 0;
      case "<>": case "!=": return c != 0;
      case "<": return c < 0;
      case ">": return c > 0;
      case "<=": return c <= 0;
      default: return c >= 0;
    }
  }

  private static boolean like(String value, String pattern, Object escape)
  {
    // An escape string longer than one character uses only its first character, where Oracle
    // raises ORA-01425.
    char esc = escape == null || escape.toString().isEmpty() ? 0 : escape.toString().charAt(0);
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      // An escape character at the very end of the pattern falls through and is kept as a literal,
      // where Oracle raises ORA-01424.
      if (esc != 0 && c == esc && i + 1 < pattern.length())
        re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      else
        re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    // % and _ become regex dots, which do not match line terminators, so a value containing a
    // newline can fail a pattern that Oracle would match.
    return value.matches(re.toString());
  }
}
