package oracle.jakarta.jms;

import jakarta.jms.Message;

/**
 * A simple implementation for the Dispatch Scheduler interface.
 */
public class AQjmsSimpleScheduler implements DispatchScheduler {
    /**
     * Durations below this make getNextSleepTime return 0.
     */
    long m_minSleepTime;
    long m_maxSleepTime;
    /**
     * Starts at 0, so the first getNextSleepTime returns 0.
     */
    long m_duration = 0;
    String m_id;
    
    /**
     * Create an AQ simple scheduler.
     */
    public AQjmsSimpleScheduler() {
        this(null, AQjmsConstants.getMinSleepTime(), 
                   AQjmsConstants.getMaxSleepTime());
    }
    
    /**
     * Create an AQ simple scheduler.
     */
    public AQjmsSimpleScheduler(String id) {
        this(id, AQjmsConstants.getMinSleepTime(), 
                 AQjmsConstants.getMaxSleepTime());
    }

    /**
     * Create an AQ simple scheduler.
     */
    public AQjmsSimpleScheduler(String id, long minSleepTime, long maxSleepTime) {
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
        // The retry time is not compared with the minimum, so a value below it still yields 0
        // sleep.
        if (m_duration > m_maxSleepTime)
          m_duration =  m_maxSleepTime;
    }
    
    /**
     * Notify the scheduler there was a non null message: the scheduler normalize
     * the sleep time that will be returned by {@link #getNextSleepTime()}.
     * 
     * @param msg     the message (null or non null)
     */
    public void feedData(Message msg) {
        if (msg == null) {
            // Example with min 100, max 1000: 100, 200, 400, 800, 1000, then 1000.
            doubleDuration();
            AQjmsOracleDebug.trace(3, "AQjmsSimpleScheduler.feedData", 
                "Got a null message, the sleep time is doubled to " + m_duration);
        } else {
            // Any message resets the sleep to 0, so polling resumes at once.
            m_duration = 0;
            AQjmsOracleDebug.trace(3, "AQjmsSimpleScheduler.feedData", 
                "Got a non null message, the sleep time is reset to 0");
        }
    }
    
    public long getNextSleepTime() {
        long realDuration;//ms
        // Values below the minimum round down to no sleep.
        if (m_duration < m_minSleepTime) {
            realDuration = 0;
        } else if (m_duration > m_maxSleepTime) {
            realDuration =  m_maxSleepTime;
        } else {
            realDuration = m_duration;
        }

        return realDuration;
    }
    
    private void doubleDuration() {
        if (m_duration == 0) {
            m_duration = m_minSleepTime;
        } else {
            m_duration *= 2;
        }
        if (m_duration > m_maxSleepTime) {
            m_duration = m_maxSleepTime;
        }
    }

}
