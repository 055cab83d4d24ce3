/*
 * Stand-in for the SQL and PL/SQL an Oracle Database runs for the AQ JMS thin path, behind the driver's
 * statement interfaces (OracleCallableStatement, result sets) as Java proxies: SYS_GUID from dual, the
 * all_queues / all_queue_tables selects (evaluated over the in-memory catalog), the exception listener's
 * ping query, and the DBMS_AQADM calls that create, start, stop and drop queue tables, queues and
 * subscribers. Any other PL/SQL fails as a missing package does (ORA-06550 / PLS-00201), any other
 * select as a missing view (ORA-00942).
 */
package com.jalverex.stubs.oracledb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StubStatement implements InvocationHandler
{
  private static final Pattern CALL = Pattern.compile("([a-z_][\\w$#.]*)\\s*(\\((.*?)\\))?\\s*;");
  private static final Pattern SELECT = Pattern.compile(
    "select\\s+(?:/\\*.*?\\*/\\s*)?(.*?)\\s+from\\s+(.*?)(?:\\s+where\\s+(.*))?");

  private final StubConnection conn;
  private final String sql;
  private final Map<Integer, Object> params = new HashMap<>();
  private final Map<Integer, Object> out = new HashMap<>();
  private Object resultSet;
  private Object lastOut;
  private boolean closed;

  private StubStatement(StubConnection conn, String sql)
  {
    this.conn = conn;
    this.sql = sql;
  }

  static Object create(StubConnection conn, String sql)
  {
    return Proxy.newProxyInstance(StubStatement.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.OracleCallableStatement.class}, new StubStatement(conn, sql));
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
  {
    String name = m.getName();
    switch (name)
    {
      case "close":
        // Closing leaves the current result set readable, whereas JDBC closes a statement's open
        // result set along with the statement.
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "toString":
        return "stub-oracle-db statement " + sql;
      case "getConnection":
        return conn.logicalConnection();
      case "clearParameters":
        params.clear();
        return null;
      case "registerOutParameter":
        // Registered out parameters stay null because nothing fills them, so every getter reads
        // null, 0 or false, where the driver returns what the block assigned.
        out.put((Integer) a[0], null);
        return null;
      // Query timeout, fetch size, escape processing and max rows are ignored and cancel does
      // nothing, where the driver applies them to later executions.
      case "setQueryTimeout":
      case "setFetchSize":
      case "setEscapeProcessing":
      case "setMaxRows":
      case "cancel":
      case "clearWarnings":
        return null;
      case "getWarnings":
        return null;
      // This case and the others above answer before the closed check further down, so a closed
      // statement still runs SQL here, where the driver raises ORA-17009.
      case "execute":
        run(a == null ? sql : (String) a[0]);
        return resultSet != null;
      case "executeQuery":
        run(a == null ? sql : (String) a[0]);
        if (resultSet == null)
          throw StubDatabase.error(17166, "Cannot perform fetch on a PLSQL statement");
        return resultSet;
      case "executeUpdate":
        run(a == null ? sql : (String) a[0]);
        return 0;
      case "getResultSet":
        return resultSet;
      case "getUpdateCount":
        return resultSet == null ? 0 : -1;
      case "wasNull":
        return lastOut == null;
      default:
        break;
    }
    if (closed)
      throw StubDatabase.error(17009, "Closed Statement");
    if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer)
    {
      params.put((Integer) a[0], name.startsWith("setNull") ? null : a[1]);
      return null;
    }
    if (name.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer)
    {
      lastOut = out.get(a[0]);
      return Rows.convert(lastOut, m.getReturnType());
    }
    return StubObjects.common(proxy, m, a, null);
  }

  // ---- routing -----------------------------------------------------------------------------

  private void run(String text) throws SQLException
  {
    resultSet = null;
    // Lower-casing the whole text also lower-cases quoted literals, including values bound into
    // the catalog where clause and PL/SQL arguments, whereas Oracle keeps a literal's case.
    String s = text.trim().replaceAll("\\s+", " ").toLowerCase();
    if (s.startsWith("select") || s.startsWith("with"))
    {
      resultSet = query(s);
      return;
    }
    if (s.startsWith("begin") || s.startsWith("declare"))
    {
      plsql(s);
      return;
    }
    throw StubDatabase.error(942, "table or view does not exist");
  }

  private Object query(String s) throws SQLException
  {
    Matcher m = SELECT.matcher(s);
    if (!m.matches())
      throw StubDatabase.error(942, "table or view does not exist");
    String from = m.group(2).trim();
    List<Map<String, Object>> rows;
    // A select from v$version yields no rows here, where Oracle returns its version banner.
    if (from.equals("dual") && m.group(1).trim().equals("sys_guid()"))
    {
      rows = new ArrayList<>();
      rows.add(Map.of("sys_guid()", conn.db.newMessageId()));
    }
    else if (from.equals("v$version"))
      rows = new ArrayList<>();
    else if (from.matches("all_queues t1, all_queue_tables t2"))
      rows = catalog(true);
    else if (from.equals("all_queue_tables"))
      rows = catalog(false);
    else
      throw StubDatabase.error(942, "table or view does not exist");
    // where: the bound "column = ?" terms filter, the other terms (joins, 1<>1) as written
    List<Map<String, Object>> kept = new ArrayList<>();
    int[] next = {1};
    List<String[]> terms = new ArrayList<>();
    if (m.group(3) != null)
      for (String term : m.group(3).split(" and "))
      {
        String[] lr = term.split("\\s*(<>|=)\\s*");
        terms.add(new String[] {lr[0].trim(), lr.length > 1 ? lr[1].trim() : "", term.contains("<>") ? "<>" : "="});
      }
    Map<String[], Object> bound = new LinkedHashMap<>();
    for (String[] t : terms)
      if (t[1].equals("?"))
        bound.put(t, params.get(next[0]++));
    for (Map<String, Object> row : rows)
    {
      boolean ok = true;
      for (String[] t : terms)
      {
        Object left = value(row, t[0]);
        Object right = t[1].equals("?") ? bound.get(t) : value(row, t[1]);
        boolean eq = left != null && right != null && left.toString().equals(right.toString());
        ok &= t[2].equals("=") ? eq : !eq;
      }
      if (ok)
        kept.add(row);
    }
    List<String> columns = new ArrayList<>();
    for (String c : m.group(1).split(","))
      columns.add(c.trim());
    return Rows.create(columns, kept);
  }

  private static Object value(Map<String, Object> row, String term)
  {
    if (row.containsKey(term))
      return row.get(term);
    if (term.startsWith("'"))
      return term.substring(1, term.length() - 1);
    return term.matches("\\d+") ? term : null;
  }

  private List<Map<String, Object>> catalog(boolean joined)
  {
    List<Map<String, Object>> rows = new ArrayList<>();
    synchronized (conn.db)
    {
      if (joined)
      {
        for (StubDatabase.Queue q : conn.db.queues.values())
        {
          Map<String, Object> row = new HashMap<>();
          put(row, "t1.", q);
          putTable(row, "t2.", q.table);
          row.put("t1.queue_table", q.table.name);
          rows.add(row);
        }
      }
      else
      {
        for (StubDatabase.QueueTable t : conn.db.tables.values())
        {
          Map<String, Object> row = new HashMap<>();
          putTable(row, "", t);
          rows.add(row);
        }
      }
    }
    return rows;
  }

  private static void put(Map<String, Object> row, String p, StubDatabase.Queue q)
  {
    row.put(p + "owner", q.owner);
    row.put(p + "name", q.name);
    row.put(p + "queue_type", q.exceptionQueue ? "EXCEPTION_QUEUE" : "NORMAL_QUEUE");
    row.put(p + "max_retries", BigDecimal.valueOf(q.maxRetries));
    row.put(p + "retry_delay", BigDecimal.valueOf(q.retryDelay));
    row.put(p + "retention", q.retention < 0 ? "FOREVER" : BigDecimal.valueOf(q.retention).toPlainString());
    row.put(p + "user_comment", q.comment);
    row.put(p + "enqueue_enabled", q.enqueueEnabled ? "  YES  " : "  NO  ");
    row.put(p + "dequeue_enabled", q.dequeueEnabled ? "  YES  " : "  NO  ");
    row.put(p + "sharded", "FALSE");
    row.put(p + "migration", "OFF");
  }

  private static void putTable(Map<String, Object> row, String p, StubDatabase.QueueTable t)
  {
    boolean object = !t.payloadType.equals("RAW") && !t.payloadType.equals("JSON");
    row.put(p + "owner", t.owner);
    row.put(p + "queue_table", t.name);
    row.put(p + "type", object ? "OBJECT" : t.payloadType);
    row.put(p + "object_type", object ? t.payloadType : null);
    row.put(p + "sort_order", t.sortOrder);
    row.put(p + "recipients", t.multiConsumer ? "MULTIPLE" : "SINGLE");
    row.put(p + "message_grouping", t.grouping ? "TRANSACTIONAL" : "NONE");
    row.put(p + "user_comment", t.comment);
    row.put(p + "compatible", t.compatible);
    row.put(p + "primary_instance", BigDecimal.ZERO);
    row.put(p + "secondary_instance", BigDecimal.ZERO);
    row.put(p + "secure", t.secure ? "YES" : "NO");
  }

  // ---- PL/SQL ------------------------------------------------------------------------------

  private void plsql(String s) throws SQLException
  {
    String body = s.substring(s.indexOf("begin") + 5);
    body = body.substring(0, body.lastIndexOf("end")).trim();
    int[] next = {1};
    Matcher m = CALL.matcher(body);
    int at = 0;
    List<Object[]> calls = new ArrayList<>();
    while (at < body.length())
    {
      if (!m.find(at) || m.start() != at)
        throw missing(body.substring(at).split("[ (;]")[0]);
      String proc = m.group(1);
      Map<String, Object> args = new HashMap<>();
      if (m.group(3) != null && !m.group(3).isBlank())
        for (String arg : m.group(3).split(",(?![^(]*\\))"))
        {
          String[] kv = arg.split("=>");
          String v = kv[kv.length - 1].trim();
          Object val = v.contains("?") ? params.get(next[0]++) : literal(v);
          if (v.matches("\\(\\s*\\?\\s*=\\s*1\\s*\\)"))
            val = val != null && ((Number) val).intValue() == 1;
          args.put(kv.length > 1 ? kv[0].trim() : "#" + args.size(), val);
        }
      calls.add(new Object[] {proc, args});
      at = m.end();
      while (at < body.length() && body.charAt(at) == ' ')
        at++;
    }
    for (Object[] c : calls)
    {
      @SuppressWarnings("unchecked")
      Map<String, Object> args = (Map<String, Object>) c[1];
      admin((String) c[0], args);
    }
  }

  private static Object literal(String v)
  {
    if (v.equals("true") || v.equals("false"))
      return Boolean.valueOf(v);
    if (v.equals("null"))
      return null;
    if (v.startsWith("'"))
      return v.substring(1, v.length() - 1);
    return v.matches("-?\\d+") ? Integer.valueOf(v) : v;
  }

  private void admin(String proc, Map<String, Object> a) throws SQLException
  {
    StubDatabase db = conn.db;
    String user = conn.user;
    switch (proc)
    {
      case "dbms_aqadm.create_queue_table":
        db.createQueueTable(user, str(a.get("queue_table")), str(a.get("queue_payload_type")),
          str(a.get("sort_list")), flag(a.get("multiple_consumers")), num(a.get("message_grouping")),
          str(a.get("comment")), str(a.get("compatible")), flag(a.get("secure")));
        return;
      case "dbms_aqadm.drop_queue_table":
        db.dropQueueTable(user, str(a.get("queue_table")), flag(a.get("force")));
        return;
      case "dbms_aqadm.create_queue":
        db.createQueue(user, str(a.get("queue_name")), str(a.get("queue_table")), num(a.get("queue_type")),
          a.get("max_retries") == null ? null : num(a.get("max_retries")), dbl(a.get("retry_delay")),
          dbl(a.get("retention_time")), str(a.get("comment")));
        return;
      case "dbms_aqadm.drop_queue":
        db.dropQueue(user, str(a.get("queue_name")));
        return;
      case "dbms_aqadm.start_queue":
        db.startQueue(user, str(a.get("queue_name")), !Boolean.FALSE.equals(a.get("enqueue")),
          !Boolean.FALSE.equals(a.get("dequeue")));
        return;
      case "dbms_aqadm.stop_queue":
        db.stopQueue(user, str(a.get("queue_name")), !Boolean.FALSE.equals(a.get("enqueue")),
          !Boolean.FALSE.equals(a.get("dequeue")));
        return;
      case "dbms_aqadm.add_subscriber":
        db.addSubscriber(user, str(a.get("queue_name")), agentName(a.get("subscriber")), str(a.get("rule")));
        return;
      case "dbms_aqadm.remove_subscriber":
        db.removeSubscriber(user, str(a.get("queue_name")), agentName(a.get("subscriber")));
        return;
      default:
        throw missing(proc);
    }
  }

  private String agentName(Object agent) throws SQLException
  {
    Object v = StubObjects.toSql(agent, conn.logicalConnection());
    return StubObjects.text(StubObjects.attribute(v, 0));
  }

  private static SQLException missing(String name)
  {
    return StubDatabase.error(6550, "line 1, column 7:\nPLS-00201: identifier '" + name.toUpperCase()
      + "' must be declared\nORA-06550: line 1, column 7:\nPL/SQL: Statement ignored");
  }

  private static String str(Object o) throws SQLException
  {
    return StubObjects.text(o);
  }

  private static boolean flag(Object o)
  {
    return Boolean.TRUE.equals(o);
  }

  private static int num(Object o)
  {
    return o == null ? 0 : ((Number) o).intValue();
  }

  private static double dbl(Object o)
  {
    return o == null ? 0 : ((Number) o).doubleValue();
  }

  // ---- result sets -------------------------------------------------------------------------

  static final class Rows implements InvocationHandler
  {
    private final List<String> columns;
    private final List<Map<String, Object>> rows;
    private int index = -1;
    private Object last;

    private Rows(List<String> columns, List<Map<String, Object>> rows)
    {
      this.columns = columns;
      this.rows = rows;
    }

    static Object create(List<String> columns, List<Map<String, Object>> rows)
    {
      return Proxy.newProxyInstance(StubStatement.class.getClassLoader(),
        new Class<?>[] {oracle.jdbc.OracleResultSet.class}, new Rows(columns, rows));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
    {
      switch (m.getName())
      {
        case "next":
          return ++index < rows.size();
        case "close":
          // Closing does nothing, so getters still read rows afterwards, where the driver raises a
          // closed-result-set error.
          return null;
        case "wasNull":
          return last == null;
        case "toString":
          return "stub-oracle-db result " + columns;
        default:
          break;
      }
      if (m.getName().startsWith("get") && a != null && a.length == 1)
      {
        // A read before the first next() also gets this after-last-row error, where the driver
        // reports that next was not called.
        if (index < 0 || index >= rows.size())
          throw StubDatabase.error(17289, "Result set after last row");
        // An index outside the select list throws IndexOutOfBoundsException rather than the
        // driver's invalid column index SQLException (ORA-17003).
        String col = a[0] instanceof Integer ? columns.get((Integer) a[0] - 1) : ((String) a[0]).toLowerCase();
        // An unknown column name gives ORA-00904 here, where the driver raises ORA-17006 invalid
        // column name.
        if (!rows.get(index).containsKey(col))
          throw StubDatabase.error(904, "\"" + col.toUpperCase() + "\": invalid identifier");
        last = rows.get(index).get(col);
        return convert(last, m.getReturnType());
      }
      return StubObjects.common(proxy, m, a, null);
    }

    static Object convert(Object v, Class<?> type) throws SQLException
    {
      if (type == int.class)
        return v == null ? 0 : new BigDecimal(StubObjects.text(v).trim()).intValue();
      if (type == long.class)
        return v == null ? 0L : new BigDecimal(StubObjects.text(v).trim()).longValue();
      if (type == double.class)
        return v == null ? 0d : new BigDecimal(StubObjects.text(v).trim()).doubleValue();
      if (type == boolean.class)
        return v != null && !"0".equals(StubObjects.text(v));
      if (type == String.class)
        return StubObjects.text(v);
      if (type == BigDecimal.class)
        return v == null ? null : new BigDecimal(StubObjects.text(v).trim());
      return v;
    }
  }
}
