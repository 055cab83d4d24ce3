package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

/**
 * A statistic based implementation for the Dispatch Scheduler interface.
 */
public class AQjmsStatScheduler implements DispatchScheduler {
    long m_minSleepTime;
    long m_maxSleepTime; 
    long m_duration = 0;// ms
    /**
     * -1 means no message seen yet.
     */
    long m_lastEnqueueTime = -1;
   
    String m_id;
    
    /**
     * Create a statistic based AQ scheduler.
     */
    public AQjmsStatScheduler() {
        this(null, AQjmsConstants.getMinSleepTime(), 
                   AQjmsConstants.getMaxSleepTime());
    }
    
    /**
     * Create a statistic based AQ scheduler for a given id.
     */
    public AQjmsStatScheduler(String id) {
        this(id, AQjmsConstants.getMinSleepTime(), 
                 AQjmsConstants.getMaxSleepTime());
    }

    /**
     * Create a statistic based AQ scheduler for a given id, a min and max 
     * sleep time.
     * 
     * @param id            the id of the scheduler
     * @param minSleepTime  the min sleep time
     * @param maxSleepTime  the max sleep time
     */
    public AQjmsStatScheduler(String id, long minSleepTime, long maxSleepTime) {
        m_id = id;
        m_minSleepTime = minSleepTime;
        m_maxSleepTime = maxSleepTime;
    }
    
    /**
     * Notify the scheduler there was a exception: the scheduler normalize
     * the sleep time that will be returned by {@link #getNextSleepTime()}.
     * 
     * @param exceptionType     the type of error
     * @param exp               the raised exception 
     */
    public void feedException(int exceptionType, Exception exp)
    {
        // on any exception use the listener retry time as sleep time,
        // capped at the max sleep time
        m_duration = AQjmsConstants.getListenerRetry();
        if (m_duration > m_maxSleepTime)
          m_duration =  m_maxSleepTime;
    }
    
    /**
     * Notify the scheduler there was a non null message: the scheduler normalize
     * the sleep time that will be returned by {@link #getNextSleepTime()}.
     * 
     * Note: when the algorithm is based on timestamp, it requires accurate
     * time stamping of the messages.
     * 
     * @param msg     the message (null or non null)
     */
    public void feedData(Message msg) {
        long thisEnqueueTime;
        if (msg == null) {
            if (m_duration == 0) {
                m_duration = m_minSleepTime;
            } else {
                // Unlike the simple scheduler the doubling has no cap here; the cap below applies
                // it.
                m_duration *= 2;
            }
            AQjmsOracleDebug.trace(3, "AQjmsStatScheduler.feedData", 
                "Got a null message, the sleep time is doubled to " + m_duration);
        } else {
            thisEnqueueTime = 0;
            try {
              thisEnqueueTime = msg.getJMSTimestamp();
            } catch (JMSException jmse) {
              AQjmsOracleDebug.traceEx(3,"SimpleScheduler.feeData: getJMSTimestamp method failed", jmse);
              // On a timestamp failure the duration and last enqueue time are left unchanged, so
              // the cap and floor below are skipped.
              return;
            }

            // After a reset to 0 the duration stays 0 while messages keep arriving; only an empty
            // poll makes it non-zero again.
            if (m_duration == 0 || m_lastEnqueueTime == -1) {
              m_duration = 0;
            } else {
              // Example: timestamps 5000 then 5300 give 300 ms; out-of-order timestamps go
              // negative and are floored to 0 below.
              m_duration = thisEnqueueTime - m_lastEnqueueTime;
              AQjmsOracleDebug.trace(3, "AQjmsStatScheduler.feedData", 
                  "Got a non null message, the previous enqueue time is " + m_lastEnqueueTime + 
                  "\nthis enqueue time is " + thisEnqueueTime + ". the sleep time set to " + m_duration);
                                            
            }
            
            m_lastEnqueueTime = thisEnqueueTime;
        }
               
        if (m_duration > m_maxSleepTime)
            m_duration = m_maxSleepTime;

        // Needed because timestamp differences may be negative.
        if (m_duration < 0)
            m_duration = 0;
        
        AQjmsOracleDebug.trace(3, "AQjmsSimpleScheduler.feedData",
            "The sleep time is normalized to " + m_duration);
    }
    
    public long getNextSleepTime() {
        long realDuration;//ms
        if (m_duration < m_minSleepTime) {
            realDuration = 0;
        } else if (m_duration > m_maxSleepTime) {
            realDuration =  m_maxSleepTime;
        } else {
            realDuration = m_duration;
        }

        return realDuration;
    }

}
