package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Common base of the connection, session, producer, consumer, topic browser
 * and worker objects of the provider.
 * <P>
 * It keeps the open/closed state, a re-entrant lock that serialises the use
 * of the object (enqueue, receive, delivery to a listener), the started state
 * of the connection the object belongs to, and a weak set of child objects.
 * Closing an object closes its children first; starting or stopping the
 * connection starts or stops every object below it.
 */
class AQjmsObject
{
  // kind of object, e.g. "Session", used in traces and ids
  private final String m_name;

  // id of this object, reported with IllegalStateExceptions
  private final String m_id;

  // the object this one belongs to; null for a connection
  AQjmsObject m_parent;

  // weak references to the children, cleaned up by AQjmsUtil.sync
  private final Set m_children = new HashSet();

  /**
   * Volatile so isClosed and checkClosed can read it without the lock. markClosed may set it
   * before close() itself runs.
   */
  private volatile boolean m_closed = false;

  // set by the first close; an object may be marked closed before that
  private boolean m_closeStarted = false;

  // started state; only the root (the connection) keeps a meaningful value
  private volatile boolean m_started = false;

  // lock state, guarded by m_lockObj
  private final Object m_lockObj = new Object();
  /**
   * m_lockCount is the re-entry depth of m_lockOwner. It is 0 whenever m_lockOwner is null.
   */
  private Thread m_lockOwner = null;
  private int m_lockCount = 0;

  AQjmsObject(String name, AQjmsObject parent)
  {
    m_name = name;
    m_parent = parent;
    m_id = AQjmsUtil.newID(name);
  }

  //--------------------------------------------------------------------------
  // State
  //--------------------------------------------------------------------------

  String getID()
  {
    return m_id;
  }

  boolean isClosed()
  {
    return m_closed;
  }

  boolean isOpen()
  {
    return !m_closed;
  }

  /**
   * Throws the IllegalStateException of this kind of object when it is
   * closed.
   */
  void checkClosed(String op) throws JMSException
  {
    if (m_closed)
      AQjmsUtil.throwClosed(this, op);
  }

  /**
   * Like checkClosed, but also fails when an object above this one (the
   * session or the connection) has been closed.
   */
  void CheckConnClosed(String op) throws JMSException
  {
    // Walks from this object up to the root. The closed object nearest to this one is the one
    // reported.
    for (AQjmsObject o = this; o != null; o = o.m_parent)
    {
      if (o.isClosed())
        AQjmsUtil.throwClosed(o, op);
    }
  }

  /**
   * Marks the object closed and wakes every thread waiting for its lock, so
   * they see the closed state.
   */
  void markClosed()
  {
    // Set before the notifyAll, so a thread woken in acquire fails in checkClosed instead of
    // waiting again.
    m_closed = true;
    synchronized (m_lockObj)
    {
      m_lockObj.notifyAll();
    }
  }

  /**
   * True when the connection this object belongs to delivers messages.
   */
  boolean isStarted()
  {
    // Only the root's m_started is read. The values startAll writes on lower objects do not decide
    // this.
    if (m_parent != null)
      return m_parent.isStarted();
    // A closed connection never counts as started.
    return m_started && !m_closed;
  }

  //--------------------------------------------------------------------------
  // Closing
  //--------------------------------------------------------------------------

  /**
   * Closes the object: preClose, mark closed, close the children, wait for a
   * lock held by another thread to be released, localClose and detach from
   * the parent. A second close does nothing.
   */
  public void close() throws JMSException
  {
    synchronized (m_lockObj)
    {
      // The test and the set are under the lock, so of two concurrent closes only one goes on.
      if (m_closeStarted)
        return;
      m_closeStarted = true;
    }
    AQjmsOracleDebug.trace(4, "AQjmsObject.close", m_name + " " + m_id);

    // Runs while the object is still open, so the hook can still use it.
    preClose();
    // Marked closed before the children close, so new lock or receive calls on this object fail
    // meanwhile.
    markClosed();

    JMSException firstEx = null;
    // Iterates a snapshot. Each child's close calls detach on this object, which changes
    // m_children.
    Iterator iter = children().iterator();
    while (iter.hasNext())
    {
      AQjmsObject c = (AQjmsObject) iter.next();
      try
      {
        c.close();
      }
      catch (JMSException e)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsObject.close-child", e);
        // Only the first child failure is rethrown; the others are traced. Every child is still
        // closed.
        if (firstEx == null)
          firstEx = e;
      }
    }

    // a receive or send in progress on another thread ends before the
    // resources are released
    waitForLock();
    try
    {
      localClose();
    }
    finally
    {
      // Releases the one level waitForLock added. If the closing thread already held the lock, it
      // still holds it afterwards.
      unlock("close");
      // Detaches even when localClose throws.
      if (m_parent != null)
        m_parent.detach(this);
    }

    // A child's failure is thrown only after this object is fully closed.
    if (firstEx != null)
      throw firstEx;
  }

  /**
   * Hook called before the object is marked closed.
   */
  protected void preClose() throws JMSException
  {
  }

  /**
   * Hook that releases the resources of the object once its children are
   * closed.
   */
  protected void localClose() throws JMSException
  {
  }

  //--------------------------------------------------------------------------
  // Children
  //--------------------------------------------------------------------------

  void attach(AQjmsObject child)
  {
    synchronized (m_children)
    {
      // Weak references do not keep children alive. Collected ones are dropped by sync or detach.
      m_children.add(new WeakReference(child));
    }
  }

  void detach(AQjmsObject child)
  {
    synchronized (m_children)
    {
      Iterator iter = m_children.iterator();
      while (iter.hasNext())
      {
        Object o = ((WeakReference) iter.next()).get();
        // Also prunes references whose object was collected.
        if (o == null || o == child)
          iter.remove();
      }
    }
  }

  /**
   * A snapshot of the open children.
   */
  ArrayList children()
  {
    ArrayList list = new ArrayList();
    AQjmsUtil.sync(m_children);
    synchronized (m_children)
    {
      Iterator iter = m_children.iterator();
      while (iter.hasNext())
      {
        AQjmsObject c = AQjmsUtil.get(iter);
        if (c != null)
          list.add(c);
      }
    }
    return list;
  }

  /**
   * Any open child, or null when there is none.
   */
  AQjmsObject anyChild()
  {
    ArrayList list = children();
    // The snapshot comes from a HashSet, so which child is returned is arbitrary.
    return list.isEmpty() ? null : (AQjmsObject) list.get(0);
  }

  //--------------------------------------------------------------------------
  // Start and stop
  //--------------------------------------------------------------------------

  /**
   * Starts this object and every object below it. Consumers (the direct
   * children of a session) start their JMS notification registration; the
   * registration below the consumer is started by the consumer itself.
   */
  void startAll(String op) throws JMSException
  {
    checkClosed(op);
    m_started = true;
    if (m_parent instanceof AQjmsSession)
      startJMSNotification();
    Iterator iter = children().iterator();
    while (iter.hasNext())
    {
      AQjmsObject c = (AQjmsObject) iter.next();
      // Closed children are skipped, so their checkClosed does not fail the whole start.
      if (c.isOpen())
        c.startAll(op);
    }
    synchronized (m_lockObj)
    {
      // Wakes receivers waiting in acquire for the start. Otherwise they would see it only at
      // their next 500 ms poll.
      m_lockObj.notifyAll();
    }
  }

  /**
   * Stops this object and every object below it.
   */
  void stopAll(String op) throws JMSException
  {
    checkClosed(op);
    m_started = false;
    if (m_parent instanceof AQjmsSession)
      stopJMSNotification();
    Iterator iter = children().iterator();
    while (iter.hasNext())
    {
      AQjmsObject c = (AQjmsObject) iter.next();
      if (c.isOpen())
        c.stopAll(op);
    }
  }

  /**
   * Starts the JMS notification of this object; only consumers have one.
   */
  void startJMSNotification() throws JMSException
  {
  }

  /**
   * Stops the JMS notification of this object; only consumers have one.
   */
  void stopJMSNotification() throws JMSException
  {
  }

  /**
   * Waits until the JMS notifications below this object are stopped. The
   * sessions do the waiting for their consumers.
   */
  void handleJMSNotification() throws TimeoutException, JMSException
  {
    Iterator iter = children().iterator();
    while (iter.hasNext())
      ((AQjmsObject) iter.next()).handleJMSNotification();
  }

  //--------------------------------------------------------------------------
  // Locking
  //--------------------------------------------------------------------------

  /**
   * Takes the lock of this object for the calling thread. The lock is
   * re-entrant. timeout is in milliseconds: -1 waits without limit and 0
   * does not wait. Returns false when the lock could not be taken in time;
   * throws an IllegalStateException when the object is closed.
   */
  boolean lock(String op, int timeout) throws JMSException
  {
    return acquire(op, timeout, false);
  }

  /**
   * Takes the lock for a receive. Besides the lock, a receive waits for the
   * connection to be started; browsing consumers do not wait for it.
   */
  boolean lockReceive(String op, long timeout) throws JMSException
  {
    boolean needStart = !(this instanceof AQjmsConsumer) ||
                        ((AQjmsConsumer) this).deq_mode > 2;
    return acquire(op, timeout, needStart);
  }

  private boolean acquire(String op, long timeout, boolean needStart)
    throws JMSException
  {
    Thread me = Thread.currentThread();
    // A deadline exists only for a positive timeout. For example, 2000 at time 10000 gives 12000.
    long deadline = (timeout > 0) ? System.currentTimeMillis() + timeout : 0;
    synchronized (m_lockObj)
    {
      while (true)
      {
        // Rechecked on every wakeup, so a close during the wait throws.
        checkClosed(op);
        // Re-entry comes before the start test. A thread holding the lock re-enters even when the
        // connection is stopped.
        if (m_lockOwner == me)
        {
          m_lockCount++;
          return true;
        }
        if (m_lockOwner == null && (!needStart || isStarted()))
        {
          m_lockOwner = me;
          m_lockCount = 1;
          return true;
        }
        // A timeout of 0 means a single attempt.
        if (timeout == 0)
          return false;
        // Here 0 means no limit. Any negative timeout, not only -1, waits without limit.
        long wait = 0;
        if (timeout > 0)
        {
          wait = deadline - System.currentTimeMillis();
          if (wait <= 0)
            return false;
        }
        // the started state is set on another object; poll it now and then
        if (needStart && (wait == 0 || wait > 500))
          wait = 500;
        AQjmsUtil.wait(m_lockObj, wait);
      }
    }
  }

  /**
   * Releases one level of the lock held by the calling thread; a call from
   * a thread that does not hold the lock does nothing.
   */
  void unlock(String op)
  {
    synchronized (m_lockObj)
    {
      // The unlock in close() relies on this: a thread that does not hold the lock changes
      // nothing.
      if (m_lockOwner != Thread.currentThread())
        return;
      if (--m_lockCount <= 0)
      {
        m_lockOwner = null;
        m_lockCount = 0;
        // Wakes both acquire and waitForLock waiters.
        m_lockObj.notifyAll();
      }
    }
  }

  /**
   * True while some thread holds the lock of this object.
   */
  boolean isInUse()
  {
    synchronized (m_lockObj)
    {
      return m_lockOwner != null;
    }
  }

  // takes the lock on close, whatever the closed state
  private void waitForLock()
  {
    Thread me = Thread.currentThread();
    synchronized (m_lockObj)
    {
      // No timeout and no closed check, so close blocks until the current owner unlocks.
      while (m_lockOwner != null && m_lockOwner != me)
        AQjmsUtil.wait(m_lockObj, 0);
      m_lockOwner = me;
      // Incremented rather than set to 1, so a re-entrant hold by the closing thread survives
      // close's unlock.
      m_lockCount++;
    }
  }
}
