/*
 * Stand-in for an Oracle Database's Advanced Queuing state: queue tables, queues, subscribers and
 * messages, held in memory per database name. It does what the server does for the thin driver's
 * enqueue and dequeue calls (ordering, delay, expiration, recipients, consumer names, message id /
 * correlation / condition filters, waiting, locks held by an open transaction) and raises the ORA
 * errors a server raises (missing queue, disabled queue, dequeue time-out).
 */
package com.jalverex.stubs.oracledb;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessageProperties;

/**
 * Keeps one in-memory Advanced Queuing state per upper-cased database name, built on first use by
 * named(). The administration methods create its queue tables and queues. prepareEnqueue() stages
 * a message and publish() makes it visible, while dequeue() locks a message for a consumer until
 * finish() or release() settles it. The methods that touch this state synchronize on the database
 * object. Waiting dequeuers are woken by notifyAll() when a queue is started or stopped and when a
 * message is published, finished or released.
 */
final class StubDatabase
{
  private static final Map<String, StubDatabase> DATABASES = new ConcurrentHashMap<>();

  final String name;
  final Map<String, QueueTable> tables = new LinkedHashMap<>();
  final Map<String, Queue> queues = new LinkedHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private long sequence;

  private StubDatabase(String name)
  {
    this.name = name;
  }

  /**
   * The database of that name, made on first use with the started text message queues that the setting
   * stub.oracle.queues names ("NAME1,NAME2,..."), each in its own queue table T_NAME, owned by user.
   */
  static synchronized StubDatabase named(String name, String user) throws SQLException
  {
    StubDatabase db = DATABASES.get(name.trim().toUpperCase());
    if (db != null)
      return db;
    db = new StubDatabase(name.trim().toUpperCase());
    for (String queue : System.getProperty("stub.oracle.queues", "").split(","))
      if (!queue.isBlank())
      {
        db.createQueueTable(user, "T_" + queue.trim(), "SYS.AQ$_JMS_TEXT_MESSAGE", null, false, 0, null, null,
          false);
        db.createQueue(user, queue, "T_" + queue.trim(), 0, null, 0, 0, null);
        db.startQueue(user, queue, true, true);
      }
    DATABASES.put(db.name, db);
    return db;
  }

  static SQLException error(int code, String text)
  {
    return new SQLException(String.format("ORA-%05d: %s", code, text), "99999", code);
  }

  static final class QueueTable
  {
    String owner, name, payloadType, sortOrder, comment, compatible = "10.0.0";
    boolean multiConsumer, grouping, secure;
  }

  static final class Queue
  {
    String owner, name, comment;
    QueueTable table;
    boolean exceptionQueue, enqueueEnabled, dequeueEnabled;
    int maxRetries = 5, retryDelay;
    double retention;
    final List<Msg> messages = new ArrayList<>();
    final Map<String, String> subscribers = new LinkedHashMap<>();

    String fullName()
    {
      return owner + "." + name;
    }
  }

  static final class Msg
  {
    byte[] id;
    Object payload;
    String correlation, exceptionQueue;
    int priority, delay, expiration;
    AQAgent sender;
    Timestamp enqueueTime;
    long seq;
    int attempts;
    boolean persistent = true;
    /** consumers that still have to take the message ("" on a single-consumer queue) */
    final Set<String> pending = new LinkedHashSet<>();
    /** consumer -> transaction that holds it locked */
    final Map<String, Object> locks = new LinkedHashMap<>();
  }

  // ---- names -------------------------------------------------------------------------------

  /** "[owner.]name" -> "OWNER.NAME", unquoted parts upper-cased, owner defaulting to the user. */
  static String qualify(String name, String user)
  {
    String s = name.trim();
    String owner = user;
    int dot = s.startsWith("\"") ? s.indexOf("\".") + 1 : s.indexOf('.');
    if (dot > 0)
    {
      owner = s.substring(0, dot);
      s = s.substring(dot + 1);
    }
    return part(owner) + "." + part(s);
  }

  static String part(String s)
  {
    s = s.trim();
    return s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase();
  }

  synchronized Queue queue(String name, String user) throws SQLException
  {
    Queue q = queues.get(qualify(name, user));
    if (q == null)
      throw error(24010, "QUEUE " + qualify(name, user) + " does not exist");
    return q;
  }

  // ---- administration (DBMS_AQADM) ---------------------------------------------------------

  synchronized void createQueueTable(String user, String table, String payloadType, String sortList,
                                     boolean multi, int grouping, String comment, String compatible,
                                     boolean secure) throws SQLException
  {
    String key = qualify(table, user);
    if (tables.containsKey(key))
      throw error(24001, "cannot create QUEUE_TABLE, " + key + " already exists");
    QueueTable t = new QueueTable();
    t.owner = key.substring(0, key.indexOf('.'));
    t.name = key.substring(key.indexOf('.') + 1);
    t.payloadType = payloadType == null ? "RAW" : payloadType.trim().toUpperCase();
    t.sortOrder = sortList == null ? "ENQUEUE_TIME" : sortList.toUpperCase();
    t.multiConsumer = multi;
    t.grouping = grouping == 1;
    t.comment = comment;
    if (compatible != null)
      t.compatible = compatible;
    t.secure = secure;
    tables.put(key, t);
    // every queue table has its exception queue
    Queue eq = newQueue(t, "AQ$_" + t.name + "_E", true);
    queues.put(eq.fullName(), eq);
  }

  synchronized void dropQueueTable(String user, String table, boolean force) throws SQLException
  {
    String key = qualify(table, user);
    QueueTable t = tables.get(key);
    if (t == null)
      throw error(24002, "QUEUE_TABLE " + key + " does not exist");
    List<Queue> in = new ArrayList<>();
    for (Queue q : queues.values())
      if (q.table == t && !q.exceptionQueue)
        in.add(q);
    if (!in.isEmpty() && !force)
      throw error(24005, "Inappropriate utilities used to perform DDL on AQ table " + key);
    queues.values().removeIf(q -> q.table == t);
    tables.remove(key);
  }

  synchronized void createQueue(String user, String queue, String table, int type, Integer maxRetries,
                                double retryDelay, double retention, String comment) throws SQLException
  {
    QueueTable t = tables.get(qualify(table, user));
    if (t == null)
      throw error(24002, "QUEUE_TABLE " + qualify(table, user) + " does not exist");
    String key = qualify(queue, user);
    if (queues.containsKey(key))
      throw error(24006, "cannot create QUEUE, " + key + " already exists");
    Queue q = newQueue(t, key.substring(key.indexOf('.') + 1), type == 1);
    if (!q.owner.equals(key.substring(0, key.indexOf('.'))))
      throw error(24019, "identifier for QUEUE_NAME too long or queue in another schema than its table");
    if (maxRetries != null)
      q.maxRetries = maxRetries;
    q.retryDelay = (int) retryDelay;
    q.retention = retention;
    q.comment = comment;
    queues.put(key, q);
  }

  private static Queue newQueue(QueueTable t, String name, boolean exception)
  {
    Queue q = new Queue();
    q.owner = t.owner;
    q.name = name;
    q.table = t;
    q.exceptionQueue = exception;
    return q;
  }

  synchronized void dropQueue(String user, String queue) throws SQLException
  {
    Queue q = queue(queue, user);
    if (q.enqueueEnabled || q.dequeueEnabled)
      throw error(24011, "cannot drop QUEUE, " + q.fullName() + " should be stopped first");
    queues.remove(q.fullName());
  }

  synchronized void startQueue(String user, String queue, boolean enqueue, boolean dequeue)
    throws SQLException
  {
    Queue q = queue(queue, user);
    if (q.exceptionQueue && enqueue)
      throw error(24013, "cannot perform an operation on an exception queue");
    q.enqueueEnabled |= enqueue;
    q.dequeueEnabled |= dequeue;
    notifyAll();
  }

  synchronized void stopQueue(String user, String queue, boolean enqueue, boolean dequeue)
    throws SQLException
  {
    Queue q = queue(queue, user);
    if (enqueue)
      q.enqueueEnabled = false;
    if (dequeue)
      q.dequeueEnabled = false;
    notifyAll();
  }

  synchronized void addSubscriber(String user, String queue, String subscriber, String rule)
    throws SQLException
  {
    Queue q = queue(queue, user);
    if (!q.table.multiConsumer)
      throw error(24039, "Queue " + q.fullName() + " not created for multiple consumers");
    String key = part(subscriber);
    if (q.subscribers.containsKey(key))
      throw error(24034, "application " + key + " is already a subscriber for queue " + q.fullName());
    if (rule != null)
      StubRule.check(rule);
    q.subscribers.put(key, rule);
  }

  synchronized void removeSubscriber(String user, String queue, String subscriber) throws SQLException
  {
    Queue q = queue(queue, user);
    String key = part(subscriber);
    if (!q.subscribers.containsKey(key))
      throw error(24035, "AQ agent " + key + " is not a subscriber for queue " + q.fullName());
    q.subscribers.remove(key);
    for (Msg m : q.messages)
    {
      m.pending.remove(key);
      m.locks.remove(key);
    }
    q.messages.removeIf(m -> m.pending.isEmpty());
  }

  // ---- enqueue / dequeue -------------------------------------------------------------------

  byte[] newMessageId()
  {
    byte[] id = new byte[16];
    // Message ids here are 16 random bytes, while the server generates its own RAW(16)
    // identifiers.
    random.nextBytes(id);
    return id;
  }

  /**
   * Builds the stored form of an enqueued message; it joins its queue at once or, with visibility
   * ON_COMMIT, when the transaction commits (publish()).
   */
  synchronized Msg prepareEnqueue(Queue q, AQEnqueueOptions options, AQMessageProperties props,
                                  Object payload) throws SQLException
  {
    if (!q.enqueueEnabled)
      throw error(25207, "enqueue failed, queue " + q.fullName() + " is disabled from enqueueing");
    Msg m = new Msg();
    m.id = newMessageId();
    m.payload = payload;
    m.correlation = props.getCorrelation();
    m.priority = props.getPriority();
    m.delay = Math.max(props.getDelay(), 0);
    m.expiration = props.getExpiration();
    m.exceptionQueue = props.getExceptionQueue();
    m.sender = props.getSender();
    m.persistent = options.getDeliveryMode() != AQEnqueueOptions.DeliveryMode.BUFFERED;
    AQAgent[] recipients = props.getRecipientList();
    if (q.table.multiConsumer)
    {
      if (recipients != null && recipients.length > 0)
      {
        for (AQAgent a : recipients)
          m.pending.add(part(a.getName()));
      }
      else
      {
        for (Map.Entry<String, String> s : q.subscribers.entrySet())
          if (s.getValue() == null || StubRule.matches(s.getValue(), m))
            m.pending.add(s.getKey());
      }
      if (m.pending.isEmpty())
        throw error(24033, "no recipients for message");
    }
    else
    {
      if (recipients != null && recipients.length > 0)
        throw error(24039, "Queue " + q.fullName() + " not created for multiple consumers");
      m.pending.add("");
    }
    return m;
  }

  synchronized void publish(Queue q, Msg m)
  {
    m.seq = ++sequence;
    m.enqueueTime = new Timestamp(System.currentTimeMillis());
    q.messages.add(m);
    notifyAll();
  }

  /**
   * Finds, waits for and (in a removing mode) locks the next message for a consumer; the lock is
   * released by finish() (commit) or release() (rollback).
   */
  synchronized Msg dequeue(Queue q, AQDequeueOptions o, Object tx, Map<String, Long> browseCursors)
    throws SQLException, InterruptedException
  {
    String consumer = "";
    if (q.table.multiConsumer)
    {
      if (o.getConsumerName() == null)
        throw error(25231, "cannot dequeue because CONSUMER_NAME not specified");
      consumer = part(o.getConsumerName());
      if (!q.subscribers.containsKey(consumer))
        throw error(24035, "AQ agent " + consumer + " is not a subscriber for queue " + q.fullName());
    }
    String condition = o.getCondition();
    if (condition != null)
      StubRule.check(condition);
    int wait = o.getWait();
    long deadline = wait < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + wait * 1000L;
    AQDequeueOptions.DequeueMode mode = o.getDequeueMode();
    boolean browse = mode == AQDequeueOptions.DequeueMode.BROWSE;
    String cursorKey = q.fullName() + "/" + consumer;
    if (o.getNavigation() == AQDequeueOptions.NavigationOption.FIRST_MESSAGE)
      browseCursors.remove(cursorKey);
    while (true)
    {
      if (!q.dequeueEnabled)
        throw error(25226, "dequeue failed, queue " + q.fullName() + " is not enabled for dequeue");
      long now = System.currentTimeMillis();
      // Expired messages move only when a dequeue scans this queue, whereas the server's
      // background time manager moves them without any dequeue.
      expire(q, now);
      Msg found = null;
      long after = browse ? browseCursors.getOrDefault(cursorKey, 0L) : 0L;
      for (Msg m : ordered(q))
      {
        if (!m.pending.contains(consumer) || m.seq <= after)
          continue;
        if (!browse && m.locks.containsKey(consumer))
          continue;
        if (m.enqueueTime.getTime() + m.delay * 1000L > now)
          continue;
        if (o.getDequeueMessageId() != null && !Arrays.equals(o.getDequeueMessageId(), m.id))
          continue;
        if (o.getCorrelation() != null && !like(m.correlation, o.getCorrelation()))
          continue;
        if (condition != null && !StubRule.matches(condition, m))
          continue;
        found = m;
        break;
      }
      if (found != null)
      {
        if (browse)
          browseCursors.put(cursorKey, found.seq);
        else
          found.locks.put(consumer, tx);
        return found;
      }
      long left = deadline - System.currentTimeMillis();
      if (left <= 0)
        throw error(25228, "timeout or end-of-fetch during message dequeue from " + q.fullName());
      wait(Math.min(left, 200));
    }
  }

  /** A dequeue that removes takes effect: the consumer is done with the message. */
  synchronized void finish(Queue q, Msg m, String consumerName)
  {
    String consumer = q.table.multiConsumer ? part(consumerName) : "";
    m.locks.remove(consumer);
    m.pending.remove(consumer);
    if (m.pending.isEmpty())
      q.messages.remove(m);
    notifyAll();
  }

  /** A rolled back dequeue: the message is available again, one attempt more. */
  synchronized void release(Queue q, Msg m, String consumerName)
  {
    String consumer = q.table.multiConsumer ? part(consumerName) : "";
    if (m.locks.remove(consumer) == null)
      return;
    m.attempts++;
    if (m.attempts > q.maxRetries && q.messages.remove(m))
    {
      Queue eq = queues.get(m.exceptionQueue != null ? qualify(m.exceptionQueue, q.owner)
                                                     : q.owner + ".AQ$_" + q.table.name + "_E");
      if (eq != null)
        eq.messages.add(m);
    }
    else if (q.retryDelay > 0)
    {
      m.delay = (int) ((System.currentTimeMillis() - m.enqueueTime.getTime()) / 1000) + q.retryDelay;
    }
    notifyAll();
  }

  private void expire(Queue q, long now)
  {
    for (Msg m : new ArrayList<>(q.messages))
    {
      if (m.expiration > 0 && m.locks.isEmpty()
          && m.enqueueTime.getTime() + (m.delay + (long) m.expiration) * 1000L <= now)
      {
        q.messages.remove(m);
        // Expired messages always go to the table's default exception queue here, ignoring the
        // message's own exception_queue property. The server honours that property for expiry as
        // well as for exceeded retries, which release() does.
        Queue eq = queues.get(q.owner + ".AQ$_" + q.table.name + "_E");
        if (eq != null)
          eq.messages.add(m);
      }
    }
  }

  private static List<Msg> ordered(Queue q)
  {
    List<Msg> list = new ArrayList<>(q.messages);
    Comparator<Msg> bySeq = Comparator.comparingLong(m -> m.seq);
    if (q.table.sortOrder.startsWith("PRIORITY"))
      list.sort(Comparator.<Msg>comparingInt(m -> m.priority).thenComparing(bySeq));
    else
      list.sort(bySeq);
    return list;
  }

  /** SQL LIKE with % and _ as AQ applies it to a correlation pattern. */
  static boolean like(String value, String pattern)
  {
    if (value == null)
      return false;
    StringBuilder re = new StringBuilder();
    for (char c : pattern.toCharArray())
      re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
    return value.matches(re.toString());
  }
}
