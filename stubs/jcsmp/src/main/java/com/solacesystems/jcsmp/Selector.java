// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message selector: comparisons (= &lt;&gt; &lt; &gt; &lt;= &gt;=), AND, OR, NOT, parentheses, IS [NOT] NULL,
 * [NOT] LIKE, [NOT] IN, [NOT] BETWEEN over user properties and the headers JMSCorrelationID,
 * JMSMessageID, JMSPriority and JMSType, with string, number and TRUE/FALSE literals. Unknown
 * (null) values make a comparison unknown, and only a true result selects.
 */
final class Selector {
    /**
     * JMS selector syntax also allows arithmetic (+ - * /), signed numbers and LIKE ... ESCAPE.
     * This pattern matches none of them, so a selector using them fails to parse and is refused as
     * invalid.
     */
    private static final Pattern TOKEN =
            Pattern.compile("\\s*('(?:[^']|'')*'|\\d+(?:\\.\\d+)?|<>|<=|>=|[=<>(),]|[A-Za-z_$][\\w$.]*)");

    private interface Expr {
        Object eval(MessageImpl message);
    }

    final String text;
    private final List<String> tokens = new ArrayList<>();
    private int pos;
    private final Expr expr;

    private Selector(String text) {
        this.text = text;
        final Matcher matcher = TOKEN.matcher(text);
        int at = 0;
        while (!text.substring(at).isBlank()) {
            if (!matcher.find(at) || matcher.start() != at) {
                throw new IllegalArgumentException("unexpected text at " + at);
            }
            tokens.add(matcher.group(1));
            at = matcher.end();
        }
        expr = or();
        if (pos != tokens.size()) {
            throw new IllegalArgumentException("unexpected " + tokens.get(pos));
        }
    }

    static Selector parse(String text) throws JCSMPErrorResponseException {
        try {
            return new Selector(text);
        } catch (RuntimeException e) {
            throw new JCSMPErrorResponseException("Invalid Selector \"" + text + "\": " + e.getMessage(), 12);
        }
    }

    boolean matches(MessageImpl message) {
        return Boolean.TRUE.equals(expr.eval(message));
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException(token + " expected");
        }
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return tokens.get(pos++);
    }

    private Expr or() {
        Expr left = and();
        while (accept("OR")) {
            final Expr a = left;
            final Expr b = and();
            left = m -> {
                final Object x = a.eval(m);
                final Object y = b.eval(m);
                return Boolean.TRUE.equals(x) || Boolean.TRUE.equals(y) ? Boolean.TRUE : x == null || y == null ? null : Boolean.FALSE;
            };
        }
        return left;
    }

    private Expr and() {
        Expr left = not();
        while (accept("AND")) {
            final Expr a = left;
            final Expr b = not();
            left = m -> and(a.eval(m), b.eval(m));
        }
        return left;
    }

    private static Object and(Object x, Object y) {
        return Boolean.FALSE.equals(x) || Boolean.FALSE.equals(y) ? Boolean.FALSE : x == null || y == null ? null : Boolean.TRUE;
    }

    private Expr not() {
        if (accept("NOT")) {
            final Expr a = not();
            return m -> negate(a.eval(m));
        }
        return predicate();
    }

    private static Object negate(Object value) {
        return value instanceof Boolean ? !(Boolean) value : null;
    }

    private Expr predicate() {
        final Expr left = primary();
        if (accept("IS")) {
            final boolean not = accept("NOT");
            expect("NULL");
            return m -> (left.eval(m) == null) != not;
        }
        final boolean not = accept("NOT");
        final Expr test;
        if (accept("LIKE")) {
            final Pattern pattern = like(literal());
            test = m -> {
                final Object v = left.eval(m);
                return v == null ? null : pattern.matcher(v.toString()).matches();
            };
        } else if (accept("IN")) {
            expect("(");
            final List<Object> values = new ArrayList<>();
            do {
                values.add(literal());
            } while (accept(","));
            expect(")");
            test = m -> {
                final Object v = left.eval(m);
                return v == null ? null : values.stream().anyMatch(x -> Integer.valueOf(0).equals(compare(v, x)));
            };
        } else if (accept("BETWEEN")) {
            final Expr low = primary();
            expect("AND");
            final Expr high = primary();
            test = m -> and(compare(left, low, m, c -> c >= 0), compare(left, high, m, c -> c <= 0));
        } else if (not) {
            throw new IllegalArgumentException("LIKE, IN or BETWEEN expected after NOT");
        } else {
            final String op = pos < tokens.size() ? tokens.get(pos) : "";
            final IntPredicate check = switch (op) {
                case "=" -> c -> c == 0;
                case "<>" -> c -> c != 0;
                case "<" -> c -> c < 0;
                case ">" -> c -> c > 0;
                case "<=" -> c -> c <= 0;
                case ">=" -> c -> c >= 0;
                default -> null;
            };
            if (check == null) {
                return left;
            }
            pos++;
            final Expr right = primary();
            return m -> compare(left, right, m, check);
        }
        return not ? m -> negate(test.eval(m)) : test;
    }

    private static Object compare(Expr a, Expr b, MessageImpl m, IntPredicate check) {
        final Integer c = compare(a.eval(m), b.eval(m));
        return c == null ? null : check.test(c);
    }

    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return a.equals(b) ? 0 : 1;
        }
        return null;
    }

    private Expr primary() {
        if (accept("(")) {
            final Expr inner = or();
            expect(")");
            return inner;
        }
        final String token = tokens.size() > pos ? tokens.get(pos) : "";
        if (token.startsWith("'") || Character.isDigit(token.isEmpty() ? 0 : token.charAt(0))
                || token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
            final Object value = literal();
            return m -> value;
        }
        final String name = next();
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            throw new IllegalArgumentException("unexpected " + name);
        }
        return m -> value(m, name);
    }

    private Object literal() {
        final String token = next();
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
            return Boolean.valueOf(token);
        }
        if (Character.isDigit(token.charAt(0))) {
            return token.contains(".") ? (Object) Double.valueOf(token) : (Object) Long.valueOf(token);
        }
        throw new IllegalArgumentException("literal expected, found " + token);
    }

    private static Pattern like(Object literal) {
        final StringBuilder regex = new StringBuilder();
        for (char c : literal.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static Object value(MessageImpl m, String name) {
        switch (name) {
            case "JMSCorrelationID":
                return m.getCorrelationId();
            case "JMSMessageID":
                return m.getMessageId();
            case "JMSPriority":
                return (long) m.getPriority();
            case "JMSType":
                return m.getApplicationMessageType();
            default:
                final SDTMap properties = m.getProperties();
                final Object value;
                try {
                    value = properties == null ? null : properties.get(name);
                } catch (SDTException e) {
                    return null;
                }
                return value == null || value instanceof Number || value instanceof Boolean ? value : value.toString();
        }
    }
}
