package oracle.jakarta.jms;

/**
 * ThreadProxy is an interface that an application can implement
 * to alter the way in which JMS is launching threads.
 */
public interface ThreadProxy
{
    /**
     * Runnable runner is wrapped and launched via a call to this method.
     * @param runner Runnable method that is actual thread is to kickoff.
     * @return Launched thread.
     * @exception Exception forgiving for inheriting implementations.
     */
    public Thread launch(Runnable runner) throws Exception;
}
