package oracle.jakarta.AQ;

/**
 * AQQueueTableProperty describes properties of an AQ queue table. 
 * There are eight types of properties (ordered by field name):
 *
 *    comment        -  description of the queue table
 *    compatible     -  oldest compatible database version
 *    multiconsumer  -  multiple recipients for each message
 *    payload_type   -  object type of the payload
 *    sort_order     -  sort order
 *    storage_clause -  Oracle's storage caluse
 *    message_grouping - transactional message grouping or not
 *    auto_commit    -  auto commit arrcall
 *
 *    field 'auto_commit'
 *
 *           auto_commit controls whether an enqueue/dequeue is committed
 *           inside the AQ call. It is used when a path is executed which
 *           requires direct client/server communication, e.g., enqueuing
 *           to or dequeuing from a remote queue. 
 *          
 *           Default value: 
 *              true
 * 
 *    field 'comment'
 *
 *           comment can be a string of up to 50 bytes to provide information
 *           about the queue table
 *
 *           Default value: 
 *              null
 *
 *    field 'compatible'
 *
 *           compatible indicates the oldest compatible setting of the 
 *           database that may access queues in this table
 *
 *           Default value: 
 *              null
 *
 *    field 'multiconsumer'
 *
 *           multiconsumer indicates whether each message in a queue can 
 *           be seen by multiple consumers
 *
 *           Default value:
 *              false 
 *
 *    field 'payload_type'
 *
 *           payload_type is the object type of the payload. It is 
 *           in the format of owner.type_name
 *
 *    field 'sort_order'
 *
 *           sort_order specifies the sort order of an AQ queue table
 *          
 *           Default value:
 *              null
 *
 *    field 'storage_clause'
 *
 *           storage_clause specifies Oracle's storage clause
 *
 *           Default value:
 *              null
 */

public class AQQueueTableProperty
{
  /**
   *  default multiconsumer
   */

  static final boolean DEFAULT_MULTICONSUMER_FLAG    = false;

  /**
   *  default auto commit 
   */

  static final boolean DEFAULT_AUTO_COMMIT           = true;

  /**
   *  default message grouping 
   */

  static final int     DEFAULT_MESSAGE_GROUPING      = AQQueueTableProperty.NONE;

  /**
   *  no message grouping
   */

  public static final int NONE                          = 0;

  /**
   *  transactional message grouping
   */

  public static final int TRANSACTIONAL                 = 1;

  /**
   *  sender non repudiation
   */

  public static final int NON_REPUDIATE_SENDER          = 1;

  /**
   *  sender and receiver non repudiation
   */

  public static final int NON_REPUDIATE_SNDRCV          = 2;

  /************************************************************************* 
   *              D A T A   M E M B E R S                                *
   *************************************************************************/

  /**
   *  object type of the payload
   */
  private String payload_type;

  /**
   *  specify Oracle's storage clause
   */
  private String storage_clause;

  /**
   *  sort order of the queue table
   */
  private String sort_order;

  /**
   *  support or not support the multiple recipients for each message
   */
  private boolean multi_consumer;

  /**
   *  whether to group messages
   */
  private int    mess_grouping;

  /**
   *  comment is used to describe the queue table
   */
  private String comment;

  /**
   *  true if the enqueue/dequeue is committed right away
   */
  private boolean auto_commit;

  /**
   *  indicate the oldest compatible database version
   */
  private String compatible;

  /**
   *  The ID of the instance where Streams advanced queuing messages
   *  in the queue table will be propagated from. 
   */
  private int primary_inst; 

  /**
   *  The ID of the instance to take ownership of the queue table staging
   *  area if the primary instance fails or cannot be contacted. 
   */
  private int secondary_inst; 

  /**
   *  An identifier that indicates the level of provable message delivery.
   */
  private int non_repudiation;

  /**
   *  true if queue table is secure queue table
   */
  private boolean secure;

  /************************************************************************* 
   *              C O N S T R U C T O R                                    *
   *************************************************************************/

  /** create an instance of queue table property for payload_type
   *
   * @param p_type - payload type
   *
   * @return - A queue table property for the payload type
   *          
   * Java code -
   * {
   *    AQQueueTableProperty property 
   *      = new AQQueueTableProperty("OBJECT_JMS_SYS_CAR");
   * }
   */

  public AQQueueTableProperty (String p_type) 
    throws AQException
  {  
    // Null and empty payload types are rejected, so every instance always holds a non-empty
    // payload type.
    if (p_type == null || p_type.equals(""))
      throw new AQException(0, 
                            "payload type must be specified");

    // Every field is set explicitly. The string options start as null, meaning unset, and the
    // flags and instance IDs start at their defaults or 0.
    payload_type    = p_type;
    storage_clause  = null;
    sort_order      = null;
    multi_consumer  = DEFAULT_MULTICONSUMER_FLAG;
    // DEFAULT_MESSAGE_GROUPING is NONE, which is 0. It is a compile-time constant, so declaring it
    // before NONE is fine.
    mess_grouping   = DEFAULT_MESSAGE_GROUPING;
    comment         = null;
    auto_commit     = DEFAULT_AUTO_COMMIT;
    compatible      = null;
    primary_inst = 0;
    secondary_inst = 0;
    non_repudiation = 0;
    secure = false;
  }

  /************************************************************************* 
   *              M E M B E R   F U N C T I O N S                          *
   *************************************************************************/

  /**
   * get payload type
   *
   * @return payload type
   */            
  public String getPayloadType() 
    throws AQException
  {
    return payload_type;
  }

  /**
   * set payload type
   *
   * @param p_type - payload type
   * @return void
   *
   * Java code -
   *
   * {
   *   property.setPayloadType("SYS.AQ$_JMS_TEXT_MESSAGE");
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue_table (
   *     queue_payload_type => 'SYS.AQ$_JMS_TEXT_MESSAGE'
   *     ...
   *   );
   * }
   */
  public void setPayloadType(String p_type) 
    throws AQException
  {
    // This applies the same rule as the constructor. A rejected value leaves the previous payload
    // type in place.
    if ( p_type == null || p_type.equals("") )
      throw new AQException(0, 
                            "payload type must be specified");
    payload_type = p_type;
  }

  /**
   * get storage clause
   *
   * @return storage clause
   */            
  String getStorageClause() 
    throws AQException
  {
    return storage_clause;    
  }

  /**
   * set storage clause
   *
   * @param s_clause - storage clause
   * @return void
   *
   * Java code -
   * {
   *   property.setStorageClause(...);
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue_table (
   *      ...
   *      storage_clause => ...,      
   *      ... 
   *   );
   * }
   */
  public void setStorageClause (String s_clause) 
    throws AQException
  {
    storage_clause = s_clause;    
  }

  /**
   * get sort order
   *
   * @return sort order
   */            

  public String getSortOrder() 
    throws AQException
  {
    return sort_order;    
  }

  /**
   * set sort order
   *
   * @param s_order - sort order
   * @return void
   *
   * Java code -
   * {
   *   property.setSortOrder(...);
   * }
   *
   * PL/SQL code -
   *
   * {
   *   DBMS_AQADM.create_queue_table (
   *      ...
   *      sort_list => ...,      
   *      ... 
   *   );
   * }
   */
  public void setSortOrder (String s_order) 
    throws AQException
  {

    // The value is stored as given, with no validation, and may be null.
    sort_order = s_order;    
  }

  /**
   * whether multiple consumers are enabled
   *
   * @return boolean
   */            
  public boolean isMulticonsumerEnabled() 
    throws AQException
  {
    return multi_consumer;    
  }

  /**
   * set multiconsumer feature
   *
   * @param enable - true  : enable multiconsumer feature
   *                 false : disable multiconsumer feature
   * @return void
   *
   * Java code -
   *
   * {
   * property.setMultiConsumer(false);
   * }
   *
   * PL/SQL code -
   * {
   *    DBMS_AQADM.create_queue_table (
   *      ...
   *      multiple_consumers => FALSE,      
   *      ... 
   *    );
   * }
   */

  public void setMultiConsumer (boolean enable) 
    throws AQException
  {
    multi_consumer = enable;    
  }

  /**
   * whether message grouping is turned on 
   *
   * @return message grouping
   */            
  public int getMessageGrouping() throws AQException
  {
    return mess_grouping;    
  }


  /**
   * The value is not checked. The constructor sets 0; NON_REPUDIATE_SENDER is 1 and
   * NON_REPUDIATE_SNDRCV is 2.
   */
  public void setNonRepudiation(int nonrep) throws AQException
  {
    non_repudiation = nonrep;    
  }

  public int getNonRepudiation() throws AQException
  {
    return non_repudiation;    
  }

  /**
   * set feature of message grouping
   *
   * @param message_grouping - message grouping feature
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   property.setMessageGrouping(AQQueueTableProperty.TRANSACTIONAL);
   * }
   *              
   * PL/SQL code -
   *
   * {
   *   DBMS_AQADM.create_queue_table (
   *                    queue_table => 'objects_table',
   *                    queue_payload_type => 'oraaq.usr_car',
   *                    multiple_consumers => FALSE,
   *                    message_grouping => DBMS_AQADM.TRANSACTIONAL
   *   );
   * }
   */            
  public void setMessageGrouping (int message_grouping) 
    throws AQException
  {
    // The value is not checked against NONE or TRANSACTIONAL. toString shows anything other than
    // TRANSACTIONAL as NONE.
    mess_grouping = message_grouping;    
  }

  /**
   * get queue table comment
   *
   * @return comment
   */            
  public String getComment() 
    throws AQException
  {
    return comment;    
  }

  /**
   * set queue table comment
   *
   * @param qt_comment - comment of the queue table
   * @return void
   *
   * Java code -
   * {
   *   property.setComment(...);
   * }
   *
   * PL/SQL code -
   *
   * {
   *   DBMS_AQADM.create_queue_table (
   *      ...
   *      comment => ...,      
   *      ... 
   *   );
   * }
   */
  public void setComment (String qt_comment) throws AQException
  {

    comment = qt_comment;    
  }

  /**
   * whether auto commit is enabled
   *
   * @return true - enabled
   false - disabled
   */            
  boolean isAutoCommitEnabled() 
    throws AQException
  {
    return auto_commit;    
  }

  /**
   * set auto commit 
   *
   * @param flag - true  : enable auto commit
   *               false : disable auto commit
   * @return void
   *
   * Java code -
   *
   * {
   *   property.setAutoCommit(false);
   * }
   *
   * PL/SQL code N/A
   */
  void setAutoCommit (boolean flag) 
    throws AQException
  {
    auto_commit = flag;    
  }

  /**
   * get compatible
   *
   * @return compatible
   */            
  public String getCompatible() 
    throws AQException
  {
    return compatible;    
  }

  /**
   * set compatible
   *
   * @param qt_compatible - compatible of the queue table
   *
   * @return void
   *
   * Java code -
   *
   * {
   *   property.setCompatible("8.1");
   * }
   *
   * PL/SQL code -
   * {
   *   DBMS_AQADM.create_queue_table (
   *      ...
   *      compatible => ...,      
   *      ... 
   *   );
   * }
   */
  public void setCompatible (String qt_compatible) throws AQException
  {

    compatible = qt_compatible;    
  }

  /**
   * The constructor sets this to 0, and no range check is applied on set.
   */
  public int getPrimaryInstance() 
    throws AQException
  {
    return primary_inst;
  }

  public void setPrimaryInstance(int inst) 
    throws AQException
  {
    primary_inst = inst;    
  }

  public int getSecondaryInstance() 
    throws AQException
  {
    return secondary_inst;
  }

  public void setSecondaryInstance(int inst) 
    throws AQException
  {
    secondary_inst = inst;    
  }

  /**
   * False unless setSecure is called. setSecure declares AQException but never throws it.
   */
  public boolean isSecure() { return secure; }
  public void setSecure(boolean sec_flag) throws AQException
  {
    secure = sec_flag;      
  }

  /**
   * get queue table properties in a string
   *
   * @return queue table properties
   */                
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("[AQQueueTableProperty]");
    // Unset string properties print as "null".
    buf.append("\n  payload_type     : " + this.payload_type);
    buf.append("\n  storage_clause   : " + this.storage_clause);
    buf.append("\n  sort_order       : " + this.sort_order);
    buf.append("\n  multi_consumer   : " + this.multi_consumer);

    // TRANSACTIONAL and NON_REPUDIATE_SENDER both equal 1, so compare mess_grouping only against
    // the grouping constants.
    if (this.mess_grouping == AQQueueTableProperty.TRANSACTIONAL)
      buf.append("\n  message_grouping : TRANSACTIONAL");
    else
      buf.append("\n  message grouping : NONE");

    buf.append("\n  comment          : " + this.comment);
    buf.append("\n  compatible       : " + this.compatible);
    buf.append("\n  auto_commit      : " + this.auto_commit);
    buf.append("\n  primary inst     : " + this.primary_inst);
    buf.append("\n  Secondary inst   : " + this.secondary_inst);
    buf.append("\n  Non Repudiation  : " + this.non_repudiation);
    buf.append("\n  Secure           : " + this.secure);
    buf.append("\n");

    return buf.toString();
  }

}
