/*
 * Declares the session entry point that creates or looks up queue tables and queues, waits on a
 * set of agents with a timeout, creates, alters and drops agents, grants or removes their database
 * access, and closes the session.
 */
package oracle.jakarta.AQ;

public interface AQSession
{
  public AQQueueTable createQueueTable (
                        String owner, 
                        String name, 
                        AQQueueTableProperty property) 
    throws AQException;

  public AQQueueTable getQueueTable(
                        String owner, 
                        String name) 
    throws AQException;

  /**
   * The queue is created inside the given queue table, such as one returned by createQueueTable or
   * getQueueTable.
   */
  public AQQueue createQueue(AQQueueTable qTable, 
                             String name, 
                             AQQueueProperty property) 
    throws AQException;

  public AQQueue getQueue(String owner, String name) 
    throws AQException;

  public AQAgent listen(AQAgent[] agents, int timeout)
    throws AQException;

  public void createAQAgent(String agentName)
    throws AQException;

  /**
   * Besides the agent name, this form takes HTTP and SMTP flags and an SMTP host.
   */
  public void createAQAgent(String agentName,
                            boolean enableHttp,
                            boolean enableSmtp,
                            String  smtpHost)
    throws AQException;

  public void alterAQAgent(String agentName,
                           boolean enableHttp,
                           boolean enableSmtp,
                           String  smtpHost)
    throws AQException;

  public void dropAQAgent(String agentName)
    throws AQException;

  public void enableDBAccess(String agentName, String dbUser)
    throws AQException;

  public void disableDBAccess(String agentName, String dbUser)
    throws AQException;

  public void close();
}
