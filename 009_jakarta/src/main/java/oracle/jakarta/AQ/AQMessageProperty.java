/*
 * Mutable holder of the properties that go with an AQ message. Every setter stores its argument as
 * given, with no range or null checks, and every getter returns the stored reference, so callers
 * share the recipient Vector, the sender, the Date and the byte arrays with this object. A new
 * instance starts with priority 1, no delay, expiration -1, no attempts, state 0 and null in every
 * reference field.
 */
package oracle.jakarta.AQ;

import java.util.Date;
import java.util.Vector;

/**
 * Message properties of the AQ Java API (SYS.AQ$_MESSAGE_PROPERTIES): priority, delay and
 * expiration in seconds, correlation, exception queue, recipients (a Vector of AQAgent), sender,
 * original message id and signature; enqueue time, state and attempts are set on dequeue.
 */
public class AQMessageProperty
{
  private int priority = 1;
  private int delay = 0;
  private long expiration = -1;
  private String correlation = null;
  private int attempts = 0;
  /**
   * Raw Vector, so its elements are not type-checked here; the class comment expects AQAgent
   * entries.
   */
  private Vector recipient_list = null;
  private String exception_queue = null;
  private Date enqueue_time = null;
  private int state = 0;
  private AQAgent sender = null;
  private byte[] orig_msg_id = null;
  private AQSignature signature = null;

  public AQMessageProperty()
  {
  }

  public int getPriority() { return priority; }
  public void setPriority(int priority) { this.priority = priority; }

  public int getDelay() { return delay; }
  public void setDelay(int delay) { this.delay = delay; }

  public long getExpiration() { return expiration; }
  public void setExpiration(long expiration) { this.expiration = expiration; }

  public String getCorrelation() { return correlation; }
  public void setCorrelation(String correlation) { this.correlation = correlation; }

  public int getAttempts() { return attempts; }
  public void setAttempts(int attempts) { this.attempts = attempts; }

  public Vector getRecipientList() { return recipient_list; }
  public void setRecipientList(Vector recipient_list) { this.recipient_list = recipient_list; }

  public String getExceptionQueue() { return exception_queue; }
  public void setExceptionQueue(String exception_queue) { this.exception_queue = exception_queue; }

  /**
   * Date is mutable and stored as given, so changing the caller's Date later changes this property
   * too.
   */
  public Date getEnqueueTime() { return enqueue_time; }
  public void setEnqueueTime(Date enqueue_time) { this.enqueue_time = enqueue_time; }

  public int getState() { return state; }
  public void setState(int state) { this.state = state; }

  public AQAgent getSender() { return sender; }
  public void setSender(AQAgent sender) { this.sender = sender; }

  public byte[] getOrigMessageId() { return orig_msg_id; }
  public void setOrigMessageId(byte[] orig_msg_id) { this.orig_msg_id = orig_msg_id; }

  public AQSignature getSignature() { return signature; }
  public void setSignature(AQSignature signature) { this.signature = signature; }

  public String toString()
  {
    // Leaves out the recipient list, the original message id and the signature. The sender is
    // rendered with its own toString, and null fields print as null.
    return "[AQMessageProperty] priority: " + priority + " delay: " + delay
      + " expiration: " + expiration + " correlation: " + correlation
      + " attempts: " + attempts + " exception_queue: " + exception_queue
      + " enqueue_time: " + enqueue_time + " state: " + state + " sender: " + sender;
  }
}
