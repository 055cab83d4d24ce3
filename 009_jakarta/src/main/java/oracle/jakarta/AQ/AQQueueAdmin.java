package oracle.jakarta.AQ;

import java.util.Date;

/**
 * AQ statements are equivalent to DBMS_AQADM stored
 * procedural calls
 */

public interface AQQueueAdmin
{
  /**
   * start the queue
   *
   * @param enqueue_flag - true  : enable enqueue
   *                       false : disable enqueue
   * @param dequeue_flag - true : enable dequeue
   *                       false: disable dequeue
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.start(true, true);
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.start_queue (qname);
   *
   */

  public void start(boolean enqueue_flag, 
                    boolean dequeue_flag) 
    throws AQException;

  /**
   * start the queue
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.start();
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.start_queue (qname);
   *
   */

  public void start() throws AQException;

  /**
   * start the queue for enqueue
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.startEnqueue();
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.start_queue (
   *        queue_name => qname,
   *        enq_ok => true        
   * );
   *
   */

  public void startEnqueue() throws AQException;

  /**
   * start the queue for dequeue
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.startDequeue();
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.start_queue (
   *        queue_name => qname,
   *        deq_ok => true        
   * );
   *
   */

  public void startDequeue() throws AQException;

  /**
   * stop the queue
   *
   * @param wait         - true : wait until all enqueue/dequeue 
   *                              transacations are completed
   *                       false: don't wait for enqueue/dequeue 
   *                              transacations to complete
   * @param enqueue_flag - true: disable the queue for enqueue
   *                       false: do not disable the queue for enqueue
   * @param dequeue_flag - true: disable the queue for dequeue
   *                       false: do not disable the queue for dequeue
   * @return - void
   *
   * Java code -
   *
   * {
   *   queue.stop(true, true, true);
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.stop_queue (qname);
   *
   */

  public void stop(boolean wait, 
                   boolean enqueue_flag, boolean dequeue_flag) 
    throws AQException;

  /**
   * stop the queue
   *
   * @param wait         - true : wait until all enqueue/dequeue 
   *                              transacations are completed
   *                       false: don't wait for enqueue/dequeue 
   *                              transacations to complete
   * @return - void
   *
   * Java code -
   *
   * {
   *   queue.stop(true);
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.stop_queue (qname);
   *
   */

  public void stop(boolean wait) 
    throws AQException;

  /**
   * stop the queue for enqueue
   *
   * @param wait         - true : wait until all enqueue/dequeue 
   *                              transacations are completed
   *                       false: don't wait for enqueue/dequeue 
   *                              transacations to complete
   * @return - void
   *
   * Java code -
   *
   * {
   *   queue.stopEnqueue(true);
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.stop_queue (
   *        queue_name => qname,
   *        wait => false,
   *        enqueue => true       
   * );
   *
   */

  public void stopEnqueue(boolean wait) throws AQException;

  /**
   * stop the queue for dequeue
   *
   * @param wait         - true : wait until all enqueue/dequeue 
   *                              transacations are completed
   *                       false: don't wait for enqueue/dequeue 
   *                              transacations to complete
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.stopDequeue(true);
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.stop_queue (
   *        queue_name => qname,
   *        wait => false,
   *        deq_ok => false        
   * );
   *
   */

  public void stopDequeue(boolean wait) throws AQException;

  /**
   * drop the queue
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.drop();
   * }
   *
   * PL/SQL code -
   *
   * EXEC DBMS_AQADM.drop_queue (qname);
   *
   */

  public void drop() 
    throws AQException;

  /**
   * alter the queue property
   *
   * @param property_new - property of the queue
   * @return void
   *
   * Java code -
   *
   * {
   *   AQQueueProperty qproperty = new AQQueueProperty();
   * 
   *   qproperty.setRetentionTime(20);
   *   qproperty.setRetryInterval(2);
   *
   *   queue.alterQueue(qproperty);
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.alter_queue (
   *     queue_name => qname,
   *     retention_time => 20
   *   );
   * END;
   *
   * BEGIN
   *   DBMS_AQADM.alter_queue (
   *     queue_name => qname,
   *     retry_delay => 2
   *   );
   * END;
   *
   */

  public void alterQueue(AQQueueProperty property_new) 
    throws AQException;

  /**
   * add subscriber to the queue
   *
   * @param subscriber - subscriber to the queue
   * @param rule       - rule for the subscriber
   * @return void
   *
   * Java code -
   *
   * {
   *   AQAgent agent = new AQAgent("agent23", null, 0);
   * 
   *   queue.addSubscriber(agent, null);
   * }
   *
   * PL/SQL code -
   *
   * DECLARE
   *   subscriber sys.aq$_agent;
   *
   *   var sub_list sys.aq$_agent_list_t;
   * 
   * BEGIN
   *   sub_list := sys.aq$_agent_list_t (
   *                 sys.aq$_agent('agent23', null, 0)
   *               );
   *
   *   DBMS_AQADM.add_subscriber (
   *     queue_name => qname,
   *     subscriber => sub_list(1)
   *   );
   * END;
   *
   */

  public void addSubscriber(AQAgent subscriber, String rule) 
    throws AQException; 

  /**
   * remove subscriber from the queue
   *
   * @param subscriber - subscriber to be removed
   * @return void
   *
   * Java code -
   *
   * {
   *   AQAgent agent = new AQAgent("agent23", null, 0);
   * 
   *   queue.removeSubscriber(agent);
   * }
   *
   * PL/SQL code -
   *
   * DECLARE
   *   subscriber sys.aq$_agent;
   * 
   * BEGIN
   *   subscriber := null;
   *   subscriber := sys.aq$_agent('agent23', null, 0);
   *
   *   DBMS_AQADM.remove_subscriber (
   *     queue_name => qname,
   *     subscriber => subscriber
   *   );
   * END;
   *
   */

  public void removeSubscriber(AQAgent subscriber) 
    throws AQException; 

  /**
   * alter subscriber for the queue
   *
   * @param subscriber - subscriber to the queue
   * @param rule       - rule for the subscriber
   * @return void
   *
   * Java code -
   *
   * {
   *   AQAgent agent = new AQAgent("agent23", null, 0);
   * 
   *   queue.alterSubscriber(agent, null);
   * }
   *
   * PL/SQL code -
   *
   * DECLARE
   *   subscriber sys.aq$_agent;
   * 
   * BEGIN
   *   subscriber := null;
   *   subscriber := sys.aq$_agent ('agent23',null, 0);
   *   DBMS_AQADM.alter_subscriber (
   *      queue_name => qname,
   *      subscriber => subscriber,
   *      rule => null );
   * END;
   *
   */

  public void alterSubscriber(AQAgent subscriber, String rule) 
    throws AQException; 

  /**
   * grant privileges of the queue to users
   *
   * @param privilege    - privileges on the queue
   * @param grantee      - privileges are granted to this user
   * @param grant_option - true: user can grant privileges to other users
   *                      false: user cannot grant privileges to other users 
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.grantQueuePrivilege("ENQUEUE", "user_enq", false);
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.grant_queue_privilege (
   *     privilege => 'ENQUEUE',
   *     queue_name => qname,
   *     grantee => 'user_enq',
   *     grant_option => false
   *   );
   * END;
   *
   */

  public void grantQueuePrivilege(String privilege, String grantee, 
                                  boolean grant_option) 
    throws AQException; 

  /**
   * grant privileges of the queue to users
   *
   * @param privilege   - privileges on the queue
   * @param grantee     - privileges are granted to this user
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.grantQueuePrivilege("ENQUEUE", "user_enq");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.grant_queue_privilege (
   *     privilege => 'ENQUEUE',
   *     queue_name => qname,
   *     grantee => 'user_enq' 
   *     -- grant_option => false is assumed 
   *   );
   * END;
   *
   */

  public void grantQueuePrivilege(String privilege, String grantee) 
    throws AQException; 

  /**
   * revoke privileges of the queue to users
   *
   * @param privilege    - privileges on the queue that are revoked
   * @param grantee      - whose privileges are removed
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.revokeQueuePrivilege("DEQUEUE", "user_deq");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.revoke_queue_privilege (
   *     privilege => 'DEQUEUE',
   *     queue_name => qname,
   *     grantee => 'user_deq'
   *   );
   * END;
   *
   */

  public void revokeQueuePrivilege(String privilege, String grantee) 
    throws AQException; 

  /**
   * schedule propagation of a secure queue
   *
   * @param destination - database link of the destination
   * @param starttime   - the beginning of the propagation
   * @param duration    - propagation terminates after this
   * @param nexttime    - next propagation window after duration
   * @param latency     - respond latency time
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.schedulePropagation("DBLINK1", null, null, null, new Double(0));
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.schedule_propagation (
   *     queue_name => qname,
   *     destination => 'DBLINK1',
   *     start_time => SYSDATE,
   *     duration => 3000,
   *     next_time => SYSDATE + 1,
   *     latency => 10
   *   );
   * END;
   *
   */

  public void schedulePropagation(String destination, 
                                  Date starttime, Double duration, 
                                  String nexttime, Double latency) 
    throws AQException; 

  /**
   * schedule propagation of a secure queue between two queues
   * 
   * @param source      - source queue  
   * @param destination - database link of the destination
   * @param starttime   - the beginning of the propagation
   * @param duration    - propagation terminates after this
   * @param nexttime    - next propagation window after duration
   * @param latency     - respond latency time
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.schedulePropagation(s_queue, "DBLINK1", null, null, null, new Double(0));
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.schedule_propagation (
   *     queue_name => 'src_queue',
   *     destination_queue => 'dest_queue',
   *     destination => 'DBLINK1',
   *     start_time => SYSDATE,
   *     duration => 3000,
   *     next_time => SYSDATE + 1,
   *     latency => 10
   *   );
   * END;
   *
   */

  public void schedulePropagation(String source, String destination, 
                                  Date starttime, Double duration, 
                                  String nexttime, Double latency) 
    throws AQException; 

  /**
   * unschedule propagation of a secure queue
   *
   * @param destination - database link to the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.unschedulePropagation("DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.UNSCHEDULE_PROPAGATION (
   *     queue_name => qname,
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

   public void unschedulePropagation(String destination)
     throws AQException; 

  /**
   * unschedule propagation of a secure queue for an origination queue
   *
   * @param source      - source queue  
   * @param destination - database link to the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.unschedulePropagation(s_queue, "DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.UNSCHEDULE_PROPAGATION (
   *     queue_name => 'src_queue',
   *     destination_queue => 'dest_queue',
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

   public void unschedulePropagation(String source, String destination)
     throws AQException; 

  /**
   * alter propagation schedule for the destination server
   *
   * @param destination - database link of the destination
   * @param duration    - propagation terminates after this
   * @param nexttime    - next propagation window after duration
   * @param latency     - respond latency time
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.alterPropagationSchedule("DBLINK1", null, null, new Double(0));
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.alter_propagation_schedule (
   *     queue_name => qname,
   *     destination => 'DBLINK1',
   *     duration => 3000,
   *     next_time => SYSDATE + 1,
   *     latency => 10
   *   );
   * END;
   *
   */

  public void alterPropagationSchedule(String destination,
                                       Double duration, String nexttime, 
                                       Double latency) 
    throws AQException; 

  /**
   * alter propagation schedule for the destination server of an origination queue
   *
   * @param source      - source queue  
   * @param destination - database link of the destination
   * @param duration    - propagation terminates after this
   * @param nexttime    - next propagation window after duration
   * @param latency     - respond latency time
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.alterPropagationSchedule(s_queue, "DBLINK1", null, null, new Double(0));
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.alter_propagation_schedule (
   *     queue_name => 'src_queue',
   *     destination_queue => 'dest_queue',
   *     destination => 'DBLINK1',
   *     duration => 3000,
   *     next_time => SYSDATE + 1,
   *     latency => 10
   *   );
   * END;
   *
   */

  public void alterPropagationSchedule(String source, String destination,
                                       Double duration, String nexttime, 
                                       Double latency) 
    throws AQException; 

  /**
   * enable propagation schedule for the destination server
   *
   * @param destination - database link of the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.enablePropagationSchedule("DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.enable_propagation_schedule (
   *     queue_name => qname,
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

  public void enablePropagationSchedule(String destination) 
    throws AQException; 

  /**
   * enable propagation schedule for the destination server of an origination queue
   *
   * @param source      - source queue  
   * @param destination - database link of the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.enablePropagationSchedule(s_queue, "DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.enable_propagation_schedule (
   *     queue_name => 'src_queue',
   *     destination_queue => 'dest_queue',
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

  public void enablePropagationSchedule(String source, String destination) 
    throws AQException; 

  /**
   * disable propagation schedule for the destination server
   *
   * @param destination - database link of the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.disablePropagationSchedule("DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.disable_propagation_schedule (
   *     queue_name => qname,
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

  public void disablePropagationSchedule(String destination) 
    throws AQException; 

  /**
   * disable propagation schedule for the destination server of an origination queue
   *
   * @param source      - source queue  
   * @param destination - database link of the destination
   * @return void
   *
   * Java code -
   *
   * {
   *   queue.disablePropagationSchedule(s_queue, "DBLINK1");
   * }
   *
   * PL/SQL code -
   *
   * BEGIN
   *   DBMS_AQADM.disable_propagation_schedule (
   *     queue_name => 'src_queue',
   *     destination_queue => 'dest_queue',
   *     destination => 'DBLINK1'
   *   );
   * END;
   *
   */

  public void disablePropagationSchedule(String source, String destination) 
    throws AQException; 
}
