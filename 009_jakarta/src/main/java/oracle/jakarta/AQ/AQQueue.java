package oracle.jakarta.AQ;

import oracle.jdbc.OracleDataFactory;
import oracle.sql.CustomDatumFactory;

/**
 * AQ client queue base interface.
 */
public interface AQQueue extends AQQueueAdmin
{
  /**
   * get the owner of the queue
   *
   * @return - owner of the queue
   *
   * Java code -
   * {
   *    String owner = queue.getOwner();
   * }
   *
   * PL/SQL code - not needed
   */

  public String getOwner() throws AQException;

  /**
   * get the name of the queue
   *
   * @return - name of the queue
   *
   * Java code -
   * {
   *    String name = queue.getName();
   * }
   *
   * PL/SQL code - not needed
   */

  public String getName() throws AQException;

  /**
   * get the name of the queueTable
   *
   * @return - name of the queueTable
   *
   * Java code -
   * {
   *    String name = queue.getQueueTableName();
   * }
   *
   * PL/SQL code - not needed
   */

  public String getQueueTableName() throws AQException;

  /**
   * get property of the queue
   *
   * @return - property of the queue
   *
   * Java code -
   * {
   *    AQQueueProperty property = queue.getProperty();
   * }
   *
   * PL/SQL code - not needed
   */

  public AQQueueProperty getProperty() throws AQException;

  /**
   * is secure queue or not
   *
   * @return - true - secure queue
   *           false - non-secure queue
   *
   * Java code -
   * {
   *    boolean issecure = queue.isSecure();
   * }
   *
   * PL/SQL code - not needed
   */

  public boolean isSecure();

  /**
   * create an empty message
   *
   * @return - an AQMessage instance
   *
   * Java code -
   * {
   *    AQMessage message = queue.createMessage();
   * }
   *
   * PL/SQL code -
   * {
   *    var message SYS.AQMessage_JAVA;  
   *    EXEC :message := SYS.AQ.create_message ('javaraw_queue');
   * }
   */

  public AQMessage createMessage() throws AQException; 

  /**
   * enqueue a message
   *
   * @param option - enqueue option. If it is null, the enqueue 
   *                 is done with default enqueue options
   * @param mesg   - message to be enqueued
   * @return msgid - message id of the enqueued message
   *
   * Java code -
   * {
   *    AQEnqueueOption option = new AQEnqueueOption();
   *    AQMessageProperty properties = message.getProperty();
   *
   *    properties.setExpiration(120);
   *    properties.setPriority(10);
   *    message.setProperty(properties);
   *
   *    byte[] msgid = queue.enqueue(option, message);
   * }
   *
   * PL/SQL code -
   * {
   *    var message SYS.AQMessage_JAVA;
   *
   *    EXEC :message := 
   *      SYS.AQ.create_message ('javaraw_queue');
   * 
   *    EXEC :message.set_expiration (120);
   *    EXEC :message.set_priority (10);
   *    EXEC :message.set_bytes (
   *          utl_raw.cast_to_raw ('AQ Message')  
   *     );
   *
   *    var option SYS.DBMS_AQ_ENQUEUE_OPTION_JAVA;
   *    EXEC :option := 
   *         SYS.DBMS_AQ.create_enqueue_options ();
   *
   *    var msgid raw(16);
   *    EXEC :msgid := 
   *         SYS.AQ.enqueue (
   *              'javaraw_queue',
   *               :option,
   *               :message
   *         );
   * }
   */

  public byte[] enqueue(AQEnqueueOption option, AQMessage mesg)
    throws AQException;

  /**
   * propagate a message from one queue to another queue
   *
   * @param option - enqueue option
   * @param mesg   - message to be enqueued
   */

  public byte[] propEnqueue(AQEnqueueOption option, AQMessage mesg)
    throws AQException;

  /**
   * dequeue a message
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @return message - message after dequeue
   *
   * Java code -
   * {
   *    AQDequeueOption option = new AQDequeueOption();
   *    AQMessage mesg = queue.dequeue(option);
   * }
   *
   * PL/SQL code -
   * {
   *    var option SYS.DBMS_AQ_DEQUEUE_OPTION_JAVA;
   *    EXEC :option := SYS.DBMS_AQ.create_dequeue_options ();
   *    
   *    var message SYS.AQMessage_JAVA;
   *    EXEC :message := SYS.AQ.dequeue (
   *                       'javaraw_queue',
   *                        :option
   *        );
   * }
   */

  public AQMessage dequeue(AQDequeueOption option) 
    throws AQException;

  /**
   * dequeue a message for an ADTMessage payload
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @param pclazz - class object of the user defined type to map to
   * @return message - message after dequeue
   *
   * PL/SQL code N/A
   */

  public AQMessage dequeue(AQDequeueOption option, 
                           Class pclazz) 
    throws AQException;

  /**
   * dequeue a message for an oracle.sql.CustomObject payload
   *
   * @param option  - dequeue option. If it is null, the dequeue 
   *                  is done with default dequeue options
   * @param factory - oracle.sql.CustomObject factory instance to 
   *                  create oracle.sql.CustomObject instance
   * @return message - message after dequeue
   *
   * PL/SQL code N/A
   */

  public AQMessage dequeue(AQDequeueOption option, 
                           CustomDatumFactory factory) 
    throws AQException;

  /**
   * dequeue a message for a oracle.jdbc.OracleData payload
   *
   * @param option   - dequeue option. If it is null, the dequeue 
   *                   is done with default dequeue options
   * @param factory  - oracle.jdbc.OracleData factory instance to 
   *                   create oracle.jdbc.OracleData instance
   * @return message - message after dequeue
   *
   * PL/SQL code N/A
   */

  public AQMessage dequeue(AQDequeueOption option, 
                           OracleDataFactory factory) 
    throws AQException;

  /**
   * propagate dequeue a message
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @return message - message after dequeue
   *
   * PL/SQL code N/A
   */

  public AQMessage propDequeue(AQDequeueOption option) 
    throws AQException;

  /**
   * propagate dequeue a message for an ADTMessage 
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @param pclazz - class object of the user defined type to map to
   * @return message - message after dequeue
   */

  public AQMessage propDequeue(AQDequeueOption option, 
                               Class pclazz) 
    throws AQException;

  /**
   * propagate dequeue a message for an oracle.sql.CustomObject payload
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @param factory - oracle.sql.CustomObject factory instance to 
   *                  create oracle.sql.CustomObject instance
   * @return message - message after dequeue
   */

  public AQMessage propDequeue(AQDequeueOption option, 
                               CustomDatumFactory factory) 
    throws AQException;

  /**
   * propagate dequeue a message for a oracle.jdbc.OracleData payload
   *
   * @param option - dequeue option. If it is null, the dequeue 
   *                 is done with default dequeue options
   * @param factory  - oracle.jdbc.OracleData factory instance to 
   *                   create oracle.jdbc.OracleData instance
   * @return message - message after dequeue
   */

  public AQMessage propDequeue(AQDequeueOption option, 
                               OracleDataFactory factory) 
    throws AQException;

  /**
   * get the subscribers of the queue, the subscribers are AQAgents
   * instances. An AQAgent instance bundles three things together:
   * agent name, agent address and protocol. 
   * getSubscriber() retrieves all the components for
   * each subscriber.
   *
   * @return subscribers - all subcribers of the queue
   *
   * PL/SQL code N/A
   */

  public AQAgent[] getSubscribers() throws AQException;

  /**
   * close the queue and add the connection back into connect pool.
   *
   * @return void
   *
   * PL/SQL code N/A
   */

  public void close();
}
