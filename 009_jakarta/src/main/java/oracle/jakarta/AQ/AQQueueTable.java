package oracle.jakarta.AQ;

/**
 * AQ client queue table base interface 
 */

public interface AQQueueTable
{
  /**
   * get the owner of the queue table
   *
   * @return - owner of the queue table
   *
   * Java code -
   * {
   *    String owner = queueTable.getOwner();
   * }
   *
   * PL/SQL code - not needed
   */

  public String getOwner() throws AQException;

  /**
   * get the name of the queue table
   *
   * @return - name of the queue table
   *
   * Java code -
   * {
   *    String name = queueTable.getName();
   * }
   *
   * PL/SQL code - not needed
   */

  public String getName() throws AQException;

  /**
   * get property of the queue table
   *
   * @return - property of the queue table
   *
   * Java code -
   * {
   *    AQQueueTableProperty property = queueTable.getProperty();
   * }
   *
   * PL/SQL code - not needed
   */

  public AQQueueTableProperty getProperty() throws AQException;

  /**
   * drop the queue table
   *
   * @param force - to force the queue table drop.
   * @return - void
   *
   * Java code -
   * {
   *   queueTable.drop(force);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.drop_queue_table (queue_table, force);
   * }
   */

  public void drop(boolean force) 
    throws AQException;

  /**
   * alter the queue table
   *
   * @param compatible - new compatibility setting for the queue table
   * @param primaryInstance - new primary instance
   * @param secondaryInstance - new secondary instance
   * @return - void 
   *
   * Java code -
   * {
   *    queueTable.alter(compatible, primaryInstance, secondaryInstance);
   * }
   *
   * PL/SQL code - 
   * {
   *   DBMS_AQADM.alter_queue_table (
   *    compatible => comp_str,
   *    primary_instance => primaryInstance,
   *    secondary_instance => secondaryInstance);
   * }
   */

  public void alter(String compatible,
                    int primaryInstance,
                    int secondaryInstance) throws AQException;



  /**
   * alter the queue table
   *
   * @param compatible - new compatibility setting for the queue table
   * @return - void 
   *
   * Java code -
   * {
   *    queueTable.alter(compatible);
   * }
   *
   * PL/SQL code - 
   * {
   *   DBMS_AQADM.alter_queue_table (
   *    compatible => comp_str,
   * }
   */

  public void alter(String compatible) throws AQException;

  /**
   * create an AQ queue
   *
   * @param queueName - name of the AQ queue
   * @param properties - queue properties
   * @return - AQ queue
   *
   * Java code -
   * {
   *    AQQueue queue = queueTable.createQueue(queueName, properties);
   * }
   *
   * PL/SQL code -
   * {
   *    DECLARE
   *      qtable VARCHAR(30) := '';
   *      qname VARCHAR(30) := '';    
   *    BEGIN
   *      DBMS_AQADM.create_queue (
   *          queue_table => qtable,
   *          queue_name => qname,      
   *          Other properties
   *      );
   *   END;
   *
   *    BEGIN (STOP of Queue is required after queue creation)
   *
   *      DBMS_AQADM.stop_queue(
   *       queue_name => qname
   *      );
   *    END;
   *
   *    BEGIN (START of Queue is required before enqueue/dequeue operations)
   *
   *      DBMS_AQADM.start_queue(
   *       queue_name => qname
   *      );
   *   END;
   * }
   */

  public AQQueue createQueue(String queueName,
                             AQQueueProperty properties) 
    throws AQException;

  /**
   * drop an AQ queue
   *
   * @param queueName - name of the AQ queue
   * @return - void
   *
   * Java code -
   * {
   *    queueTable.dropQueue(queueName);
   * }
   *
   * PL/SQL code -
   * {
   *    BEGIN
   *      DBMS_AQADM.detach_queue (
   *                      queue_name => qname
   *     );
   *
   *    BEGIN
   *      DBMS_AQADM.drop_queue (
   *                      queue_name => qname
   *     );
   *    BEGIN
   *      DBMS_AQADM.drop_queue_table (
   *                     queue_table => qtable,
   *                     force => TRUE
   *     );
   * }
   */

  public void dropQueue(String queueName) 
    throws AQException;

  /**
   * is secure queue table or not
   * @return boolean
   */

  public boolean isSecure();

  /**
   * close queue table, return the connection into connect pool
   * PL/SQL code N/A
   *
   * @return void
   */

  public void close();
}
