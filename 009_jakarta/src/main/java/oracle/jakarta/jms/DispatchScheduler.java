/*
 * Takes delivered messages and errors and answers how long to sleep next.
 */
package oracle.jakarta.jms;

import jakarta.jms.Message;

public interface DispatchScheduler {
  void feedException(int errorCode, Exception exception);
  void feedData(Message message);
  long getNextSleepTime();
}
