/*
 * Stand-in for a thin-driver session with an Oracle Database (oracle.jdbc.internal.OracleConnection),
 * as a Java proxy over the in-memory StubDatabase: AQ enqueue / dequeue with the driver's own option and
 * message objects, a transaction (sends become visible and receives final on commit; rollback undoes
 * both), object / collection / LOB values, statements (StubStatement), version, URL, user and type map.
 * A call it does not serve fails with SQLFeatureNotSupportedException naming the method.
 */
package com.jalverex.stubs.oracledb;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;

final class StubConnection implements InvocationHandler
{
  /** The database version the stand-in reports (23ai). */
  static final short VERSION = 23000;

  final StubDatabase db;
  final String user;
  final String url;
  private Connection self;
  private Connection wrapper;
  private boolean closed;
  private boolean autoCommit = true;
  private int isolation = Connection.TRANSACTION_READ_COMMITTED;
  private int networkTimeout;
  @SuppressWarnings("rawtypes")
  private Map typeMap = new Hashtable();
  private final List<Object[]> pendingSends = new ArrayList<>();
  private final List<Object[]> pendingTakes = new ArrayList<>();
  private final Map<String, Long> browseCursors = new HashMap<>();

  private StubConnection(StubDatabase db, String user, String url)
  {
    this.db = db;
    this.user = user;
    this.url = url;
  }

  static Connection open(StubDatabase db, String user, String url) throws SQLException
  {
    StubConnection h = new StubConnection(db, user, url);
    h.self = (Connection) Proxy.newProxyInstance(StubConnection.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.internal.OracleConnection.class}, h);
    h.wrapper = new StubLogicalConnection((oracle.jdbc.internal.OracleConnection) h.self);
    return h.wrapper;
  }

  /** The connection the application holds (the driver's logical connection over this session). */
  Connection logicalConnection()
  {
    return wrapper;
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
  {
    String name = m.getName();
    switch (name)
    {
      case "close":
        if (!closed)
          commit();
        closed = true;
        return null;
      case "isClosed":
        return closed;
      // The timeout argument is ignored and nothing is sent. The answer is only whether close was
      // called, while the driver's isValid checks the server within that timeout.
      case "isValid":
        return !closed;
      case "toString":
        return "stub-oracle-db connection " + user + "@" + db.name;
      case "hashCode":
      case "equals":
      case "unwrap":
      case "isWrapperFor":
        return StubObjects.common(proxy, m, a, null);
      default:
        break;
    }
    if (closed)
      throw StubDatabase.error(17008, "Closed Connection");
    try
    {
      return call(name, m, a);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private Object call(String name, Method m, Object[] a) throws Exception
  {
    switch (name)
    {
      case "getVersionNumber":
        return VERSION;
      case "getURL":
        return url;
      case "getUserName":
      case "getSchema":
        return user;
      case "getProtocolType":
        return "thin";
      case "getC2SNlsRatio":
        // a single-byte database character set: one byte a character
        return 1;
      case "getMetaData":
        return metaData();
      case "physicalConnectionWithin":
        return self;
      case "getJavaSqlConnection":
      case "getWrapper":
        return wrapper;
      // The wrapper passed in is dropped, so getWrapper keeps returning the logical connection
      // made in open; the driver stores the new wrapper.
      case "setWrapper":
        return null;
      case "getUsingXAFlag":
        // the stand-in takes part in no distributed (XA) transaction
        return false;
      case "getDbCsId":
        return (short) 873;
      case "getNCharSet":
        return (short) 2000;
      case "getTypeMap":
        return typeMap;
      case "setTypeMap":
        typeMap = (Map) a[0];
        return null;
      case "getAutoCommit":
        return autoCommit;
      case "setAutoCommit":
        if ((Boolean) a[0] && !autoCommit)
          commit();
        autoCommit = (Boolean) a[0];
        return null;
      case "commit":
        commit();
        return null;
      case "rollback":
        if (a != null && a.length > 0)
          break;
        rollback();
        return null;
      case "getTransactionIsolation":
        return isolation;
      // Any level is stored and read back, and it changes nothing. The Oracle driver accepts only
      // READ_COMMITTED and SERIALIZABLE and throws for the others.
      case "setTransactionIsolation":
        isolation = (Integer) a[0];
        return null;
      case "getNetworkTimeout":
        return networkTimeout;
      // Only the milliseconds are kept: the executor is ignored, and no call is ever cut off by
      // this timeout.
      case "setNetworkTimeout":
        networkTimeout = (Integer) a[1];
        return null;
      case "getWarnings":
        return null;
      case "clearWarnings":
        return null;
      case "createStatement":
        return StubStatement.create(this, null);
      case "prepareStatement":
      case "prepareCall":
        return StubStatement.create(this, (String) a[0]);
      case "createStruct":
      case "createSTRUCT":
        return StubObjects.struct((String) a[0], (Object[]) a[1], wrapper);
      case "createOracleArray":
      case "createARRAY":
      case "createArrayOf":
        return StubObjects.array((String) a[0], a[1], wrapper);
      case "createClob":
      case "createNClob":
        return StubObjects.clob();
      case "createBlob":
        return StubObjects.blob();
      case "enqueue":
        if (a[2] instanceof AQMessage[])
        {
          for (AQMessage msg : (AQMessage[]) a[2])
            enqueue((String) a[0], (AQEnqueueOptions) a[1], msg);
          return ((AQMessage[]) a[2]).length;
        }
        enqueue((String) a[0], (AQEnqueueOptions) a[1], (AQMessage) a[2]);
        return null;
      case "dequeue":
        // When the third argument is not a String, as in the driver's overload that takes a type
        // id as bytes, no type name is passed, so the payload type is not checked.
        if (a.length == 3)
          return dequeue((String) a[0], (AQDequeueOptions) a[1], a[2] instanceof String ? (String) a[2] : null);
        break;
      default:
        break;
    }
    return StubObjects.common(self, m, a, null);
  }

  // ---- AQ --------------------------------------------------------------------------------------

  private void enqueue(String queueName, AQEnqueueOptions options, AQMessage msg) throws Exception
  {
    StubDatabase.Queue q = db.queue(queueName, user);
    Object payload = payloadOf(msg);
    String type = q.table.payloadType;
    if (payload == null)
      throw StubDatabase.error(25215, "user_data type and queue type do not match");
    if (StubObjects.structOf(payload) != null
        && !StubObjects.structOf(payload).typeName.equalsIgnoreCase(type)
        && !type.equals("SYS.ANYDATA"))
      throw StubDatabase.error(25215, "user_data type and queue type do not match");
    StubDatabase.Msg stored = db.prepareEnqueue(q, options, msg.getMessageProperties(), payload);
    Method setId = msg.getClass().getDeclaredMethod("setMessageId", byte[].class);
    setId.setAccessible(true);
    setId.invoke(msg, (Object) stored.id);
    if (autoCommit || options.getVisibility() == AQEnqueueOptions.VisibilityOption.IMMEDIATE)
      db.publish(q, stored);
    else
      synchronized (this)
      {
        pendingSends.add(new Object[] {q, stored});
      }
  }

  /** The payload the driver's message object was given (struct, JSON, RAW or ANYDATA). */
  private static Object payloadOf(AQMessage msg) throws Exception
  {
    if (msg instanceof StubAQMessage)
      return ((StubAQMessage) msg).payload;
    for (String field : new String[] {"payLoadStruct", "payloadJson", "payLoadANYDATA", "payLoadRAW"})
    {
      Field f = msg.getClass().getDeclaredField(field);
      f.setAccessible(true);
      if (f.get(msg) != null)
        return f.get(msg);
    }
    return msg.getPayload();
  }

  private AQMessage dequeue(String queueName, AQDequeueOptions o, String typeName) throws Exception
  {
    StubDatabase.Queue q = db.queue(queueName, user);
    String type = q.table.payloadType;
    if (typeName != null && !typeName.equalsIgnoreCase(type)
        && !(typeName.equalsIgnoreCase("JSON") && type.equals("JSON")))
      throw StubDatabase.error(25215, "user_data type and queue type do not match");
    StubDatabase.Msg m = db.dequeue(q, o, this, browseCursors);
    AQDequeueOptions.DequeueMode mode = o.getDequeueMode();
    if (mode != AQDequeueOptions.DequeueMode.BROWSE)
    {
      boolean remove = mode != AQDequeueOptions.DequeueMode.LOCKED;
      if (autoCommit || (remove && o.getVisibility() == AQDequeueOptions.VisibilityOption.IMMEDIATE))
        settle(q, m, o.getConsumerName(), remove, true);
      else
        synchronized (this)
        {
          pendingTakes.add(new Object[] {q, m, o.getConsumerName(), remove});
        }
    }
    return new StubAQMessage(m, mode == AQDequeueOptions.DequeueMode.BROWSE ? m.attempts : m.attempts + 1);
  }

  private void settle(StubDatabase.Queue q, StubDatabase.Msg m, String consumer, boolean remove,
                      boolean commit)
  {
    if (remove && commit)
      db.finish(q, m, consumer);
    else if (remove)
      db.release(q, m, consumer);
    else
      synchronized (db)
      {
        m.locks.remove(q.table.multiConsumer ? StubDatabase.part(consumer) : "");
        db.notifyAll();
      }
  }

  private synchronized void commit()
  {
    for (Object[] s : pendingSends)
      db.publish((StubDatabase.Queue) s[0], (StubDatabase.Msg) s[1]);
    for (Object[] t : pendingTakes)
      settle((StubDatabase.Queue) t[0], (StubDatabase.Msg) t[1], (String) t[2], (Boolean) t[3], true);
    pendingSends.clear();
    pendingTakes.clear();
  }

  private synchronized void rollback()
  {
    for (Object[] t : pendingTakes)
      settle((StubDatabase.Queue) t[0], (StubDatabase.Msg) t[1], (String) t[2], (Boolean) t[3], false);
    pendingSends.clear();
    pendingTakes.clear();
  }

  private Object metaData()
  {
    return Proxy.newProxyInstance(StubConnection.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.OracleDatabaseMetaData.class}, (p, m, a) -> {
        switch (m.getName())
        {
          case "getURL":
            return url;
          case "getUserName":
            return user;
          case "getConnection":
            return wrapper;
          case "getDatabaseProductName":
            return "Oracle";
          case "getDatabaseProductVersion":
            return "Oracle Database 23ai (stub-oracle-db)";
          case "getDatabaseMajorVersion":
            return VERSION / 1000;
          case "getDatabaseMinorVersion":
            return 0;
          case "getDriverName":
            return "Oracle JDBC driver";
          case "getDriverVersion":
            return "23.26.4.0.0";
          case "getDriverMajorVersion":
            return 23;
          case "getDriverMinorVersion":
            return 26;
          case "getMaxTableNameLength":
          case "getMaxSchemaNameLength":
            return 128;
          default:
            return StubObjects.common(p, m, a, "metadata of " + url);
        }
      });
  }
}
