/*
 * Implements an AQ session over one JDBC connection to an Oracle database. Each administrative
 * call becomes a PL/SQL block on the dbms_aqadm package, and each lookup becomes a query on the
 * all_queues and all_queue_tables dictionary views. The constructor reads the server version
 * number once, and the isNNcompatible helpers compare it against fixed thresholds to choose which
 * parameters and columns each statement carries. Lookups build AQOracleQueueTable or AQOracleQueue
 * handles from the fetched row, while the create methods build handles from the caller's own
 * properties once the database call succeeds. Four callable statements are cached across calls,
 * dropped after a SQL failure and released by close.
 */
package oracle.jakarta.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public class AQOracleSession implements AQSession{

  /**
   * Package-visible connection that every statement here is prepared on; set by the constructor,
   * returned by getDBConnection and set to null by close.
   */
  Connection db_conn = null;

  /**
   * Cached statement for non-autonomous, auto-committing createQueue calls; reused after
   * clearParameters, and closed and reset to null after a failed auto-commit create.
   */
  private CallableStatement crqu_stmt = null;
  /**
   * Cached owner-less getQueue query; its column list is chosen by the version checks when first
   * prepared and kept for the life of the session.
   */
  private CallableStatement allq_stmt = null;
  /**
   * Cached owner-qualified getQueue query, prepared and reset under the same rules as allq_stmt.
   */
  private CallableStatement allqo_stmt = null;
  /**
   * Cached listen call, prepared on first use and cleared after a SQL failure.
   */
  private OracleCallableStatement lstn_stmt = null;

  /**
   * Server version number read once in the constructor; every isNNcompatible check compares it
   * against a threshold, e.g. 12100 passes is92compatible and is121compatible but not
   * is23compatible.
   */
  private short dbversion;

  public AQOracleSession(Connection conn) throws AQException {

    Hashtable map = null;

    db_conn = conn;
    crqu_stmt = null;
    allq_stmt = null;
    allqo_stmt = null;
    lstn_stmt = null;
    // Checked before the casts below, so a null connection is reported with code 111 rather than
    // code 112 from the catch block.
    if(conn == null) AQUtil.throwAQEx(111);
    try
    {
      // Both casts require an Oracle driver connection; any failure here, a ClassCastException
      // included, is reported as error 112.
      map = (Hashtable) (((OracleConnection)db_conn).getTypeMap());
      dbversion = ((oracle.jdbc.internal.OracleConnection)conn).getVersionNumber();
      // Guarantees that a type map exists, so listen can later add its SYS.AQ$_AGENT entry to it
      // without a null check.
      if(map==null) ((OracleConnection)conn).setTypeMap(new Hashtable(20));
    }
    catch(Exception ex)
    {
      AQUtil.throwAQEx(112);
    }
  }

  /**
   * Non-autonomous form; identical to passing false.
   */
  public AQQueueTable createQueueTable(String owner,
                                       String name,
                                       AQQueueTableProperty property)
                                         throws AQException {

    return createQueueTable(owner, name, property, false);
  }

  /**
   * Validates the name, resolves the owner-qualified table name, builds a version-dependent PL/SQL
   * call and binds the properties; the handle is returned only after the call succeeds.
   */
  public AQQueueTable createQueueTable(String owner,
                                       String name,
                                       AQQueueTableProperty property,
                                       boolean autonomous)
                                         throws AQException {
    CallableStatement qt_stmt = null;
    String table_name = "";
    AQOracleQueueTable q_table = null;
    // These three booleans are spliced into the PL/SQL text as literals rather than bound, so they
    // start as the default literal strings and are flipped below from the property.
    String ac_flag = "true";
    String mcons_flag = "false";
    String sec_flag = "false";
    String qt_compat = null;

    if((name == null) || (name.equals("")))
      AQUtil.throwAQEx(134);
    // Names may not carry a dot, because the owner is passed separately and joined here: owner
    // SCOTT and name QT give SCOTT.QT, while a null or empty owner leaves just QT.
    if(name.indexOf(".") != -1)
      AQUtil.throwAQEx(179, name);
    if(property == null)
      AQUtil.throwAQEx(186);

    if((owner != null) && (!owner.equals(""))) {
      table_name = owner + "." + name;
    } else {
      table_name = name;
    }

    qt_compat = property.getCompatible();
    // An unset compatibility level defaults to 8.1 before it is bound as parameter 9.
    if((qt_compat == null) || (qt_compat.equals(""))) {
      qt_compat = "8.1";
    }
    try {
      if(property.isMulticonsumerEnabled())
        mcons_flag = "true";
      if(!property.isAutoCommitEnabled())
        ac_flag = "false";

      if(property.isSecure())
        sec_flag = "true";

      String stmtStr = "";
      if(autonomous)
        stmtStr += "declare PRAGMA AUTONOMOUS_TRANSACTION; ";

      // There are three shapes of the same call: from 9200 up it adds the secure literal, from
      // 8200 up it adds non_repudiation as a tenth bind, and below that it stops at compatible
      // with nine binds.
      if(is92compatible()) {
          stmtStr += "begin "+
             "dbms_aqadm.create_queue_table(queue_table => ?, " +
             "queue_payload_type => ?, " +
             "storage_clause => ?, " +
             "sort_list => ?, " +
             "multiple_consumers => " + mcons_flag + ", " +
             "message_grouping => ?, "+
             "comment => ?, "+
             "auto_commit => " + ac_flag + ", "+
             "primary_instance => ?, " +
             "secondary_instance => ?, " +
             "compatible => ?, " +
             "non_repudiation => ?, " +
             "secure => " + sec_flag + "); " +
             "end;";
      } else if(is82compatible()) {
          stmtStr += "begin "+
             "dbms_aqadm.create_queue_table(queue_table => ?, " +
             "queue_payload_type => ?, " +
             "storage_clause => ?, " +
             "sort_list => ?, " +
             "multiple_consumers => " + mcons_flag + ", " +
             "message_grouping => ?, "+
             "comment => ?, "+
             "auto_commit => " + ac_flag + ", "+
             "primary_instance => ?, " +
             "secondary_instance => ?, " +
             "compatible => ?, " +
             "non_repudiation => ?); " +
             "end;";
      } else {
          stmtStr += "begin "+
             "dbms_aqadm.create_queue_table(queue_table => ?, " +
             "queue_payload_type => ?, " +
             "storage_clause => ?, " +
             "sort_list => ?, " +
             "multiple_consumers => " + mcons_flag + ", " +
             "message_grouping => ?, "+
             "comment => ?, "+
             "auto_commit => " + ac_flag + ", "+
             "primary_instance => ?, " +
             "secondary_instance => ?, " +
             "compatible => ?); " +
             "end;";
      }
      // Prepared per call and closed after execute, unlike the cached statements held in the
      // fields.
      qt_stmt = db_conn.prepareCall(stmtStr);

      // Bind order matches the placeholders in every variant: table, payload type, storage clause,
      // sort list, grouping, comment, primary and secondary instance, compatible.
      qt_stmt.setString(1, table_name);
      qt_stmt.setString(2, property.getPayloadType());
      qt_stmt.setString(3, property.getStorageClause());
      qt_stmt.setString(4, property.getSortOrder());
      qt_stmt.setInt(5, property.getMessageGrouping());
      qt_stmt.setString(6, property.getComment());
      qt_stmt.setInt(7, property.getPrimaryInstance());
      qt_stmt.setInt(8, property.getSecondaryInstance());
      qt_stmt.setString(9, qt_compat );
      // Parameter 10 exists in both the 8.2 and 9.2 texts, and is92compatible implies
      // is82compatible, so this single check covers both of them.
      if(is82compatible())
        qt_stmt.setInt(10, property.getNonRepudiation());
      qt_stmt.execute();
      try {
        qt_stmt.close();
      } catch(Exception ex) {}
    } catch(SQLException sqlex) {
      // The statement is closed on the failure path too; close errors are swallowed so that the
      // caller sees the original SQL failure wrapped in AQOracleSQLException.
      AQOracleDebug.traceEx(3,
        "AQOracleSession.createQueueTable", sqlex);
      try{
        qt_stmt.close();
      } catch(Exception ex){}
      throw new AQOracleSQLException(sqlex);
    }
    // The handle is built from the caller's owner, name and property object rather than re-read
    // from the dictionary.
    q_table = new AQOracleQueueTable(this, owner, name, property);
    return q_table;
  }

  /**
   * Looks up exactly one row in all_queue_tables and rebuilds an AQQueueTableProperty from it;
   * zero rows, or more than one row, raise an error.
   */
  public AQQueueTable getQueueTable(String owner,
                                    String name)
                                      throws AQException{
  AQOracleQueueTable q_table = null;
  AQQueueTableProperty property = null;
  CallableStatement sqt_stmt = null;
  ResultSet rset = null;
  ResultSet rset2 = null;
  String pload_type = null;
  String adt_type = "";
  String qt_owner = null;
  CallableStatement allqt_stmt = null;
  CallableStatement allqto_stmt = null;
  String sec_flag = null;

  if((name == null) || (name.equals(""))) AQUtil.throwAQEx(134);
  if(name.indexOf(".") != -1)
    AQUtil.throwAQEx(179, name);

  try {

    // An empty owner is treated like null, which selects the unfiltered query below, and that
    // query can match tables of several owners.
    if((owner != null) && (!owner.equals("")) ) qt_owner = owner;
    if(qt_owner != null) {
      try {
        // The secure column is selected only from 9200 up, so column 12 is read later only under
        // the same check.
        if(is92compatible())
          allqto_stmt = db_conn.prepareCall(
              "select queue_table, type, object_type, " +
              "sort_order, recipients, "+
              "message_grouping, user_comment, compatible, " +
              "primary_instance, secondary_instance, " +
              "owner, secure from " +
              "all_queue_tables where owner = ? and queue_table = ?");
        else
          allqto_stmt = db_conn.prepareCall(
              "select queue_table, type, object_type, " +
              "sort_order, recipients, "+
              "message_grouping, user_comment, compatible, " +
              "primary_instance, secondary_instance, "+
              "owner from " +
              "all_queue_tables where owner = ? and queue_table = ?");

        // The owner is always uppercased. The table name is uppercased unless wrapped in double
        // quotes, in which case the quotes are stripped and case is kept: "MyQt" binds MyQt, while
        // myqt binds MYQT.
        allqto_stmt.setString(1, qt_owner.toUpperCase());
        if (name.startsWith("\"") && name.endsWith("\""))
          allqto_stmt.setString(2, name.substring(1, name.length()-1));
        else
          allqto_stmt.setString(2, name.toUpperCase());

        rset = allqto_stmt.executeQuery();
      } catch(SQLException sqlex) {
        // Traced and rethrown so that the outer catch closes the statement and wraps the error.
        AQOracleDebug.traceEx(3
                    , "AQOracleSession.getQueueTable-1"
                    , sqlex);
        throw sqlex;
      }
    } else {
        try {
          if(is92compatible())
            allqt_stmt = db_conn.prepareCall(
              "select queue_table, type, object_type, " +
              "sort_order, recipients, "+
              "message_grouping, user_comment, compatible, " +
              "primary_instance, secondary_instance, " +
              "owner, secure from " +
              "all_queue_tables where queue_table = ?");
          else
            allqt_stmt = db_conn.prepareCall(
              "select queue_table, type, object_type, " +
              "sort_order, recipients, "+
              "message_grouping, user_comment, compatible, " +
              "primary_instance, secondary_instance, "+
              "owner from " +
              "all_queue_tables where queue_table = ?");

        // Same quoting rule as the owner-qualified branch, with the name as the only bind.
        if (name.startsWith("\"") && name.endsWith("\""))
          allqt_stmt.setString(1, name.substring(1, name.length()-1));
        else
          allqt_stmt.setString(1, name.toUpperCase());

        rset = allqt_stmt.executeQuery();
      } catch(SQLException sqlex) {
        AQOracleDebug.traceEx(3
                    , "AQOracleSession.getQueueTable-2"
                    , sqlex);
        throw sqlex;
      }
    }

    // Columns are read by position: 2 type, 3 object type, 4 sort order, 5 recipients, 6 grouping,
    // 7 comment, 8 compatible, 9 and 10 instances, 12 secure.
    if(rset != null && rset.next()) {
      pload_type = rset.getString(2);
      AQOracleDebug.trace(5,
        "AQOracleSession.getQueueTable", "Payload type: "+pload_type);
      // RAW, JMS_BYTES and JSON payloads are named by the type column itself; any other value
      // means an object payload whose type name is in column 3.
      if( pload_type.equals("RAW") || pload_type.equals("JMS_BYTES") || pload_type.equals("JSON")) {
        property = new AQQueueTableProperty(pload_type);
      } else {
        adt_type = rset.getString(3);
        property = new AQQueueTableProperty(adt_type);
      }
      property.setSortOrder(rset.getString(4));
      // A recipients value of SINGLE means single-consumer; any other value enables multiple
      // consumers.
      if(rset.getString(5).equals("SINGLE"))
        property.setMultiConsumer(false);
      else
        property.setMultiConsumer(true);
      // Only TRANSACTIONAL sets grouping to 1; any other value leaves the property's default.
      if(rset.getString(6).equals("TRANSACTIONAL"))
        property.setMessageGrouping(1);
      if(rset.getString(7) != null)
        property.setComment(rset.getString(7));
      property.setCompatible(rset.getString(8));
      property.setPrimaryInstance(rset.getInt(9));
      property.setSecondaryInstance(rset.getInt(10));
      if(is92compatible()) {
        sec_flag = rset.getString(12);
        AQOracleDebug.trace(5,
          "AQOracleSession.getQueueTable",
          "Secure queue table: "+sec_flag);
        // Compared case-insensitively; any value other than YES leaves the table non-secure.
        if( sec_flag.equalsIgnoreCase("YES") ) {
          property.setSecure(true);
        }
      }
    } else {
        // With no row found, the error names the owner-qualified table when an owner was given.
        if( qt_owner != null )
          AQUtil.throwAQEx(173,qt_owner + "." + name);
        else
          AQUtil.throwAQEx(173,name);
    }
    // A second row means the name matched tables of several owners; when no owner was given, the
    // message tells the caller to supply one.
    if( rset.next() )
    {
        if( qt_owner != null )
          AQUtil.throwAQEx(172,"");
        else
          AQUtil.throwAQEx(172,"(must specify owner)");
    }
    if(qt_owner != null) {
      try {
        allqto_stmt.close();
      } catch(Exception ex) {}
    } else {
      try {
        allqt_stmt.close();
      } catch(Exception ex) {}
    }
  } catch(Exception aqex) {

    // Closes whichever statement this call used before reporting the error.
    if(qt_owner != null) {
      try {
        allqto_stmt.close();
      } catch(Exception ex) {}
    } else {
      try {
        allqt_stmt.close();
      } catch(Exception ex) {}
    }
    AQOracleDebug.traceEx(3,
                          "AQOracleSession.getQeueueTable-4",
                          aqex);
    // Only an exception whose runtime class is exactly AQException is rethrown unchanged; any
    // other exception is cast to SQLException and wrapped.
    if(aqex.getClass().getName().equals(
                          "oracle.jakarta.AQ.AQException"))
      throw (AQException) aqex;
    throw new AQOracleSQLException((SQLException)aqex);
  }
  // create and return a AQOracleQueueTable
  q_table = new AQOracleQueueTable(this, qt_owner, name, property);
  // qt_owner is null here when no owner was given, so the handle carries no owner even though the
  // row held one in column 11.
  return q_table;
  }

  /**
   * Non-autonomous form of createQueue.
   */
  public AQQueue createQueue(AQQueueTable q_table,
                             String q_name,
                             AQQueueProperty q_property)
                               throws AQException
  {
    return createQueue(q_table, q_name, q_property, false);
  }

  /**
   * Creates a queue in an existing queue table and returns a handle whose payload code is derived
   * from the table's payload type.
   */
  public AQQueue createQueue(AQQueueTable q_table,
                             String q_name,
                             AQQueueProperty q_property,
                             boolean autonomous)
                               throws AQException
  {
  CallableStatement cq_stmt = null;
  AQOracleQueue new_queue = null;
  String owner = null;
  String table_name = "";
  String ac_flag = "true";
  String pload_type = null;

  if(q_name == null || q_name.equals("")) AQUtil.throwAQEx(134);
  if(q_property == null) AQUtil.throwAQEx(185);
  if(q_table == null) AQUtil.throwAQEx(187);
  // Queue names may not contain a dot; when the table's owner is set, it qualifies the table name
  // bound as parameter 2.
  if(q_name.indexOf(".") != -1) AQUtil.throwAQEx(178, q_name);

  owner = q_table.getOwner();
  if((owner!=null) && (!owner.equals(""))){
    table_name = owner + "." + q_table.getName();
  } else {
    table_name = q_table.getName();
  }
  try
  {
    // Autonomous calls prepare a fresh statement every time, with auto_commit spliced in as a
    // literal.
    if(autonomous)
    {
      String stmtStr = "declare PRAGMA AUTONOMOUS_TRANSACTION; begin dbms_aqadm.create_queue("+
          "queue_name => ?, "+
          "queue_table => ?, "+
          "queue_type => ?, "+
          "max_retries => ?, "+
          "retry_delay => ?, "+
          "retention_time => ?, "+
          "comment => ?, ";

      if(!q_property.isAutoCommitEnabled()) {
        ac_flag = "false";
        stmtStr += "auto_commit => false); end;";
      } else {
        stmtStr += "auto_commit => true); end;";
      }
      cq_stmt = db_conn.prepareCall(stmtStr);
    } else {
      // Non-autonomous calls without auto-commit also prepare a fresh statement on each call.
      if(!q_property.isAutoCommitEnabled())
      {
        ac_flag = "false";
        cq_stmt = db_conn.prepareCall(
          "begin dbms_aqadm.create_queue("+
          "queue_name => ?, "+
          "queue_table => ?, "+
          "queue_type => ?, "+
          "max_retries => ?, "+
          "retry_delay => ?, "+
          "retention_time => ?, "+
          "comment => ?, "+
          "auto_commit => false); end;" );
      }
      else
      {
        // Only the non-autonomous auto-commit text is cached in crqu_stmt; reuse clears the
        // previous call's binds first.
        if(crqu_stmt != null)
          crqu_stmt.clearParameters();
        else
          crqu_stmt = db_conn.prepareCall(
            "begin dbms_aqadm.create_queue("+
            "queue_name => ?, "+
            "queue_table => ?, "+
            "queue_type => ?, "+
            "max_retries => ?, "+
            "retry_delay => ?, "+
            "retention_time => ?, "+
            "comment => ?, "+
            "auto_commit => true); end;" );
        cq_stmt = crqu_stmt;
      }
    }

    // Binds follow the placeholder order: queue name, qualified table name, queue type, max
    // retries, retry delay, retention time, comment.
    cq_stmt.setString(1, q_name );
    cq_stmt.setString(2, table_name);
    cq_stmt.setInt(3, q_property.getQueueType());
    // max_retries is read as a field compared with null, so an unset value binds SQL NULL instead
    // of a number.
    if(q_property.max_retries != null) {
    ((OracleCallableStatement)cq_stmt).setObject(
        4, (Object) q_property.max_retries, java.sql.Types.INTEGER);
    } else {
    ((OracleCallableStatement)cq_stmt).setNull( 4, java.sql.Types.INTEGER);
    }

    cq_stmt.setDouble(5, q_property.getRetryInterval());
    cq_stmt.setDouble(6, q_property.getRetentionTime());
    cq_stmt.setString(7, q_property.getComment());
    cq_stmt.execute();
  }
  catch(SQLException sqlex)
  {
    // ac_flag is still true on every auto-commit path, so the cached statement is closed and set
    // to null, and the next cached-path call prepares it again.
    if(ac_flag.equals("true"))
    {
      try{ crqu_stmt.close(); }catch(Exception ex){}
      crqu_stmt = null;
    }
    AQOracleDebug.traceEx(3, "AQOracleSession.createQueue", sqlex);
    throw new AQOracleSQLException(sqlex);
  }
  // The payload type comes from the AQOracleQueueTable's property, so q_table must be of that
  // class.
  pload_type = ((AQOracleQueueTable)q_table).property.getPayloadType();
  // RAW, compared case-insensitively, maps to payload code 2 with no object type, the same code
  // getQueue assigns to RAW; any other name gets code 1, with the type name passed along.
  if(pload_type.equalsIgnoreCase("RAW"))
  {
    new_queue = new AQOracleQueue(this, owner, q_name,
                                  q_table.getName(),
                                  q_property,
                                  2,
                                  null, q_table.isSecure());
  }
  else
  {
    new_queue = new AQOracleQueue(this, owner, q_name,
                                  q_table.getName(),
                                  q_property,
                                  1,
                                  pload_type, q_table.isSecure());
  }
  return new_queue;
  }

  /**
   * Finds one queue by name, optionally filtered by owner, by joining all_queues with
   * all_queue_tables, and builds a handle from the single matching row.
   */
  public AQQueue getQueue( String owner,
                           String name)
                             throws AQException
  {
  AQOracleQueue que_hdl = null;
  AQQueueProperty q_property = null;
  ResultSet rset = null;
  int pload_type = 0;
  String obj_type = null;
  String ret_time = null;
  String sec_flag = null;
  boolean sec_q = false;
  boolean isMigrating = false;

  if(name == null || name.equals("")) AQUtil.throwAQEx(134);
  if(name.indexOf(".") != -1) AQUtil.throwAQEx(178, name);

  try
  {
  try
  {
    if((owner==null) || (owner.equals("")) )
    {
      // owner is not specified
      if(allq_stmt == null)
      {
        String sqlText = null;
        // The column list grows with the version: 10 columns below 9200, secure as column 11 from
        // 9200, sharded as 12 from 12100 and migration as 13 from 23000; the reads further down
        // use the same checks.
        if (is23compatible())
        {
           sqlText = "select t1.owner, t1.name, "+
                      "t1.queue_table, t1.queue_type, t1.max_retries, "+
                      "t1.retry_delay, t1.retention, "+
                      "t1.user_comment, "+
                      "t2.type, t2.object_type, t2.secure, t1.sharded, t1.migration "+
                      "from all_queues t1, all_queue_tables t2 "+
                      "where t1.name=? and "+
                      "t1.queue_table=t2.queue_table and "+
                      "t1.owner=t2.owner";
        } else if(is121compatible())
        {
           sqlText = "select t1.owner, t1.name, "+
                      "t1.queue_table, t1.queue_type, t1.max_retries, "+
                      "t1.retry_delay, t1.retention, "+
                      "t1.user_comment, "+
                      "t2.type, t2.object_type, t2.secure, t1.sharded "+
                      "from all_queues t1, all_queue_tables t2 "+
                      "where t1.name=? and "+
                      "t1.queue_table=t2.queue_table and "+
                      "t1.owner=t2.owner";
        } else if(is92compatible())
        {
           sqlText = "select t1.owner, t1.name, "+
                      "t1.queue_table, t1.queue_type, t1.max_retries, "+
                      "t1.retry_delay, t1.retention, "+
                      "t1.user_comment, "+
                      "t2.type, t2.object_type, t2.secure "+
                      "from all_queues t1, all_queue_tables t2 "+
                      "where t1.name=? and "+
                      "t1.queue_table=t2.queue_table and "+
                      "t1.owner=t2.owner";
        }
        else
        {
          sqlText = "select t1.owner, t1.name, "+
                  "t1.queue_table, t1.queue_type, t1.max_retries, "+
                  "t1.retry_delay, t1.retention, "+
                  "t1.user_comment, "+
                  "t2.type, t2.object_type "+
                  "from all_queues t1, all_queue_tables t2 "+
                  "where t1.name=? and "+
                  "t1.queue_table=t2.queue_table and "+
                  "t1.owner=t2.owner";
        }
        // Prepared once and kept in the field; later calls only clear and rebind it.
        allq_stmt = db_conn.prepareCall(sqlText);
      } else {
        allq_stmt.clearParameters();
      }
      // Same quoting rule as getQueueTable: a quoted name is matched exactly without its quotes,
      // and any other name is uppercased.
      if (name.startsWith("\"") && name.endsWith("\""))
        allq_stmt.setString(1, name.substring(1, name.length()-1));
      else
        allq_stmt.setString(1, name.toUpperCase());
      rset = allq_stmt.executeQuery();
    } else {
      // owner is specified
      if(allqo_stmt == null)
      {
        String sqlText = null;
        if (is23compatible())
        {
          // The owner is bound twice, once for the queue row and once for the queue table row, so
          // both sides of the join belong to the same owner.
          sqlText = "select /*+ FIRST_ROWS PUSH_PRED(t2) */ t1.owner, "+
                           "t1.name, t1.queue_table, "+
                            "t1.queue_type, t1.max_retries, "+
                            "t1.retry_delay, t1.retention, "+
                            "t1.user_comment, "+
                  "t2.type, t2.object_type, t2.secure, t1.sharded, t1.migration "+
                  "from all_queues t1, all_queue_tables t2 "+
                  "where t1.owner=? and "+
                  "t1.name=? and "+
                  "t2.owner=? and "+
                  "t1.queue_table=t2.queue_table";
         }  else if (is121compatible())
         {
          sqlText = "select /*+ FIRST_ROWS PUSH_PRED(t2) */ t1.owner, "+
                           "t1.name, t1.queue_table, "+
                            "t1.queue_type, t1.max_retries, "+
                            "t1.retry_delay, t1.retention, "+
                            "t1.user_comment, "+
                  "t2.type, t2.object_type, t2.secure, t1.sharded "+
                  "from all_queues t1, all_queue_tables t2 "+
                  "where t1.owner=? and "+
                  "t1.name=? and "+
                  "t2.owner=? and "+
                  "t1.queue_table=t2.queue_table";
          }
          else if (is92compatible())
          {
             sqlText = "select /*+ FIRST_ROWS PUSH_PRED(t2) */ t1.owner, "+
                           "t1.name, t1.queue_table, "+
                            "t1.queue_type, t1.max_retries, "+
                            "t1.retry_delay, t1.retention, "+
                            "t1.user_comment, "+
                  "t2.type, t2.object_type, t2.secure "+
                  "from all_queues t1, all_queue_tables t2 "+
                  "where t1.owner=? and "+
                  "t1.name=? and "+
                  "t2.owner=? and "+
                  "t1.queue_table=t2.queue_table";
          }
          else
          {
            sqlText = "select /*+ FIRST_ROWS */ t1.owner, "+
                           "t1.name, t1.queue_table, "+
                            "t1.queue_type, t1.max_retries, "+
                            "t1.retry_delay, t1.retention, "+
                            "t1.user_comment, "+
                  "t2.type, t2.object_type "+
                  "from all_queues t1, all_queue_tables t2 "+
                  "where t1.owner=? and "+
                  "t1.name=? and "+
                  "t2.owner=? and "+
                  "t1.queue_table=t2.queue_table";
         }
        allqo_stmt = db_conn.prepareCall(sqlText);
      } else {
        allqo_stmt.clearParameters();
      }
      // Binds 1 and 3 take the uppercased owner, and bind 2 takes the queue name.
      allqo_stmt.setString(1, owner.toUpperCase());
      if (name.startsWith("\"") && name.endsWith("\""))
        allqo_stmt.setString(2, name.substring(1, name.length()-1));
      else
        allqo_stmt.setString(2, name.toUpperCase());
      allqo_stmt.setString(3, owner.toUpperCase());
      rset = allqo_stmt.executeQuery();
    }
  } catch(SQLException sqlex)
  {
    // A failed query closes and clears the cached statement it used, so the next call prepares a
    // new one; the error is rethrown to the outer SQLException handler.
    AQOracleDebug.traceEx(3, "AQOracleSession.getQeueue-1", sqlex);
    if((owner!=null) && (!owner.equals("")) )
    {
      try{ allqo_stmt.close(); }catch(Exception ex){}
      allqo_stmt = null;
    }
    else
    {
      try{ allq_stmt.close(); }catch(Exception ex){}
      allq_stmt = null;
    }
    throw sqlex;
  }
  // get the results
    if(rset.next())
    {
      // ok an entry is found
      q_property = new AQQueueProperty();
      // get queue type
      if(rset.getString(4).equals("EXCEPTION_QUEUE"))
        q_property.setQueueType(1);
      //get values from the sql
      q_property.setMaxRetries(rset.getInt(5));
      // Values are read by position from the shared layout: 4 queue type, where only
      // EXCEPTION_QUEUE sets type 1, then 5 max retries, 6 retry delay, 7 retention and 8 comment.
      q_property.setRetryInterval(rset.getInt(6));
      // Retention is read as text first; FOREVER becomes -1.0, and any other value is reread as a
      // number, e.g. 3600 gives 3600.0.
      ret_time = rset.getString(7).trim();
      if(ret_time.equals("FOREVER"))
      {
        q_property.setRetentionTime(-1.0);
      }
      else
      {
        q_property.setRetentionTime(rset.getDouble(7));
      }
      q_property.setComment( rset.getString(8) );
      // get payload type and object type if any
      String pay_type = rset.getString(9);
      // Payload codes: RAW gives 2, JSON gives 4 with the JSON flag set, JMS_BYTES gives 3, and
      // anything else gives 1 with the object type taken from column 10.
      if(pay_type.equals("RAW"))
      {
        pload_type = 2;
      }
      else if (pay_type.equals("JSON"))
      {
          pload_type = 4;
          q_property.setJson(true);
      }             
      else if(pay_type.equals("JMS_BYTES")) {
         pload_type = 3;
      }
      else
      {
        pload_type = 1;
        obj_type = rset.getString(10);
      }
      // check for secure queue table
      if( is92compatible() ) {
        sec_flag = rset.getString(11);
        AQOracleDebug.trace(5,
          "AQOracleSession.getQueue", "Secure queue table: "+sec_flag);
        if( sec_flag.equalsIgnoreCase("YES") ) {
          sec_q = true;
        }
      }
      // Sharded is set only when the column reads exactly TRUE, compared case-sensitively.
      if (is121compatible())
      {
         String sharded = rset.getString(12);
         AQOracleDebug.trace(5, "AQOracleSession.getQueue", "SHARDED: "+sharded);
         boolean isSharded = false;
         if("TRUE".equals(sharded))
            isSharded = true;
         q_property.setSharded(isSharded);
      }
      if (is23compatible())
      {
        String mig_flag = rset.getString(13);
        AQOracleDebug.trace(5, "AQOracleSession.getQueue", "MIGRATION: "+mig_flag);
        // A migration value of ON, ignoring case, marks the queue as migrating; below 23000 the
        // flag stays false.
        if (mig_flag.equalsIgnoreCase("ON"))
          isMigrating = true;
      }
      q_property.setMigrating(isMigrating);
    }
    else
    { // this wasn't found.
      // No row raises error 190 with the name as given, prefixed by the owner when one was
      // supplied.
      if((owner!=null) && (!owner.equals("")))
        AQUtil.throwAQEx(190,owner+"."+name);
      else
        AQUtil.throwAQEx(190,name);
    }
    // A table name with any lowercase letter is wrapped in double quotes so that later SQL keeps
    // its case, e.g. MyQt becomes "MyQt"; an all-uppercase name is left bare.
    String queue_table_name = rset.getString(3);
    if (containsLowerCase(queue_table_name))
      queue_table_name = "\"" + queue_table_name + "\"";
    // got the values
    que_hdl = new AQOracleQueue(this, rset.getString(1),
                            name,
                            queue_table_name,
                            q_property,
                            pload_type, obj_type, sec_q );
    if(rset.next())
    {
      // If owner is not specified, it is possible that multiple entries
      // are given. This is an error. Unique queue names must be given.
      AQUtil.throwAQEx(182);
    }
  } catch(AQException aqex) {
    // AQExceptions from the checks above pass through unchanged, while SQL errors are wrapped.
    AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-2", aqex);
    throw aqex;
  } catch(SQLException sqlex) {
    AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-3", sqlex);
    throw new AQOracleSQLException(sqlex);
  }
  return que_hdl;
  }

  /**
   * Builds a recipient array from the agents, calls dbms_aqin.aq$_listen with it and the wait
   * time, and returns the agent reported in the OUT parameter as a plain AQAgent, or null if none
   * comes back.
   */
  public AQAgent listen(AQAgent[] agent_list,
                        int wait_time)
                          throws AQException
  {
  Integer wt_time = null;
  OracleArray recp_array = null;
  Hashtable map = null;
  AQAgent ret_agt = null;
  AQOracleAgent ret_ora_agt = null;

  AQOracleDebug.trace(4, "AQOracleSession.listen", "entry");

  // Only the first element is checked here; createRecpArrayfromAgentList rejects a null element at
  // any position.
  if((agent_list == null) || (agent_list[0] == null))
    AQUtil.throwAQEx(145);

  try
  {
    if(db_conn==null) AQUtil.throwAQEx(112);
    map = (Hashtable) (((OracleConnection)db_conn).getTypeMap());
    // Registering SYS.AQ$_AGENT in the connection's type map makes the driver return the OUT
    // struct as an AQOracleAgent, which the cast after execute relies on; the constructor ensured
    // the map exists.
    map.put("SYS.AQ$_AGENT",Class.forName("oracle.jakarta.AQ.AQOracleAgent"));
  } catch(Exception ex2) { AQUtil.throwAQEx(146, ex2); }

  try
  {
    if(lstn_stmt == null)
    {
      AQOracleDebug.trace(4,
                          "AQOracleSession.listen", "lstn_stmt = null");
      lstn_stmt = (OracleCallableStatement) db_conn.prepareCall(
        "begin dbms_aqin.aq$_listen(?, ?, ?); end; ");
    }
    else
    {
      lstn_stmt.clearParameters();
    }

    recp_array = createRecpArrayfromAgentList(agent_list);
    if(recp_array != null)
    {
      AQOracleDebug.trace(4,
        "AQOracleSession.listen", "generated recp array ");
    }
    else
    {
      AQOracleDebug.trace(4,
        "AQOracleSession.listen", "recp array = nul");
    }

    lstn_stmt.setObject(1, recp_array, java.sql.Types.ARRAY);
    // wait_time is boxed and bound unchanged as an INTEGER.
    wt_time = new Integer(wait_time);
    AQOracleDebug.trace(4, "AQOracleSession.listen",
                        "wait "+ wt_time);
    lstn_stmt.setObject(2, wt_time, java.sql.Types.INTEGER);
    // The OUT parameter is registered by SQL type name so that the type-map entry added above
    // applies to it.
    lstn_stmt.registerOutParameter(3, java.sql.Types.STRUCT, "SYS.AQ$_AGENT");
    AQOracleDebug.trace(4, "AQOracleSession.listen",
                        "before execute");
    lstn_stmt.execute();
    AQOracleDebug.trace(4, "AQOracleSession.listen",
                        "after execute");
    ret_ora_agt = (AQOracleAgent) lstn_stmt.getObject(3);
  }
  catch(SQLException sqlex)
  {
    AQOracleDebug.traceEx(3, "AQOracleSession.listen-3", sqlex);
    // A failed call closes and clears the cached statement, so the next listen prepares it again.
    try{ lstn_stmt.close(); }catch(Exception ex)
       { AQOracleDebug.traceEx(3, "AQOracleSession.listen-close_ex", ex); }
    lstn_stmt = null;
    throw new AQOracleSQLException(sqlex);
  }
  // The driver-mapped agent is copied field by field into a new AQAgent.
  if(ret_ora_agt!=null)
    ret_agt = new AQAgent( ret_ora_agt.name,
                           ret_ora_agt.address ,
                           ret_ora_agt.protocol);
  return ret_agt;
  }

  public Connection getDBConnection() throws AQException
  {
    return db_conn;
  }

  /**
   * Shorthand that creates an agent with HTTP and SMTP disabled and no certificate location.
   */
  public void createAQAgent(String agent_name)
                              throws AQException
  {
    AQOracleDebug.trace(4,
      "AQOracleSession.createAQAgent-1", "entry");
    createAQAgent(agent_name, false, false, null );
    AQOracleDebug.trace(4,
      "AQOracleSession.createAQAgent-1", "exit");
  }

  /**
   * Both flags are spliced in as PL/SQL boolean literals, while the name and certificate location
   * are bound; a null certificate location is bound as SQL NULL.
   */
  public void createAQAgent(String agent_name,
                         boolean enable_http,
                         boolean enable_smtp,
                         String cert_loc)
                           throws AQException
  {
    CallableStatement ag_stmt = null;
    String http_flag = "false";
    String smtp_flag = "false";

    AQOracleDebug.trace(4,
      "AQOracleSession.createAQAgent-2", "entry");


    if(agent_name == null)
      AQUtil.throwAQEx(229, "agent_name");

    if(enable_http) http_flag = "true";
    if(enable_smtp) smtp_flag = "true";
    try
    {
      ag_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.create_aq_agent(agent_name=> ?, "+
        "certificate_location => ?, "+
        "enable_http => " + http_flag +", "+
        "enable_smtp => " + smtp_flag + "); end;" );
      ag_stmt.setString(1, agent_name);
      ag_stmt.setString(2, cert_loc);
      ag_stmt.execute();
      // The statement is prepared per call and closed on both the success and the failure path.
      try{ ag_stmt.close(); }catch(Exception e){}
    }
    catch(SQLException sqlex)
    {
      try{ ag_stmt.close(); }catch(Exception e){}
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(4,
      "AQOracleSession.createAQAgent-2", "exit");
  }

  /**
   * Same statement shape as createAQAgent but calls alter_aq_agent, so both flags are always sent,
   * as false when not requested.
   */
  public void alterAQAgent(String agent_name,
                         boolean enable_http,
                         boolean enable_smtp,
                         String cert_loc)
                           throws AQException
  {
    CallableStatement ag_stmt = null;
    String http_flag = "false";
    String smtp_flag = "false";

    AQOracleDebug.trace(4,
      "AQOracleSession.alterAQAgent", "entry");


    if(agent_name == null)
      AQUtil.throwAQEx(229, "agent_name");

    if(enable_http) http_flag = "true";
    if(enable_smtp) smtp_flag = "true";
    try
    {
      ag_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.alter_aq_agent(agent_name=> ?, "+
        "certificate_location => ?, "+
        "enable_http => " + http_flag +", "+
        "enable_smtp => " + smtp_flag + "); end;" );
      ag_stmt.setString(1, agent_name);
      ag_stmt.setString(2, cert_loc);
      ag_stmt.execute();
      try{ ag_stmt.close(); }catch(Exception e){}
    }
    catch(SQLException sqlex)
    {
      try{ ag_stmt.close(); }catch(Exception e){}
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(4,
      "AQOracleSession.alterAQAgent", "exit");
  }

  /**
   * Drops the named agent; only a null name is rejected here, and an empty one is passed on to the
   * database.
   */
  public void dropAQAgent( String agent_name)
                           throws AQException
  {
    CallableStatement ag_stmt = null;

    AQOracleDebug.trace(4,
      "AQOracleSession.dropAQAgent", "entry");


    if(agent_name == null)
      AQUtil.throwAQEx(229, "agent_name");

    try
    {
      ag_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.drop_aq_agent(agent_name=> ? ); end;" );
      ag_stmt.setString(1, agent_name);
      ag_stmt.execute();
      try{ ag_stmt.close(); }catch(Exception e){}
    }
    catch(SQLException sqlex)
    {
      try{ ag_stmt.close(); }catch(Exception e){}
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(4,
      "AQOracleSession.dropAQAgent", "exit");
  }

  /**
   * Rejects a null agent name or user name with error 229, naming the offending argument, then
   * binds both into enable_db_access.
   */
  public void enableDBAccess(String agent_name, String db_username)
                               throws AQException
  {
    CallableStatement ed_stmt = null;

    AQOracleDebug.trace(4,
      "AQOracleSession.enableDBAccess", "entry");


    if(agent_name == null)
      AQUtil.throwAQEx(229, "agent_name");
    if(db_username == null)
      AQUtil.throwAQEx(229, "db_username");

    try
    {
      ed_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.enable_db_access(agent_name=> ?, "+
        "db_username => ? ); end;" );
      ed_stmt.setString(1, agent_name);
      ed_stmt.setString(2, db_username);
      ed_stmt.execute();
      try{ ed_stmt.close(); }catch(Exception e){}
    }
    catch(SQLException sqlex)
    {
      try{ ed_stmt.close(); }catch(Exception e){}
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(4,
      "AQOracleSession.enableDBAccess", "exit");
  }

  /**
   * Mirrors enableDBAccess, with the same checks and binds, but calls disable_db_access.
   */
  public void disableDBAccess(String agent_name, String db_username)
                               throws AQException
  {
    CallableStatement ed_stmt = null;

    AQOracleDebug.trace(4,
      "AQOracleSession.disableDBAccess", "entry");


    if(agent_name == null)
      AQUtil.throwAQEx(229, "agent_name");
    if(db_username == null)
      AQUtil.throwAQEx(229, "db_username");

    try
    {
      ed_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.disable_db_access(agent_name=> ?, "+
        "db_username => ? ); end;" );
      ed_stmt.setString(1, agent_name);
      ed_stmt.setString(2, db_username);
      ed_stmt.execute();
      try{ ed_stmt.close(); }catch(Exception e){}
    }
    catch(SQLException sqlex)
    {
      try{ ed_stmt.close(); }catch(Exception e){}
      throw new AQOracleSQLException(sqlex);
    }
    AQOracleDebug.trace(4,
      "AQOracleSession.disableDBAccess", "exit");
  }

  /**
   * Converts each AQAgent into an AQOracleAgent and packs them, in the same order, into a
   * SYS.AQ$_RECIPIENTS array; a null element at any index raises error 145, the code listen uses
   * for a null first element.
   */
  private OracleArray createRecpArrayfromAgentList(
                          AQAgent[] agent_list) throws AQException
  {
    Object[] obj_array = null;
    OracleArray recp_array = null;
    int num_agts = 0;
    AQOracleAgent ora_agt = null;
    AQAgent agt = null;
    int i = 0;

    num_agts = agent_list.length;
    obj_array = new Object[num_agts] ;
    AQOracleDebug.trace(4,
      "AQOracleSession.createRecpArrayfromAgentList", 
         "num_agts = "+num_agts);

    for(i=0; i<num_agts; i++)
    {
      agt = agent_list[i];
      if(agt == null)
      {
        AQUtil.throwAQEx(145);
      }
      ora_agt = new AQOracleAgent(agt.getName(), agt.getAddress(),
                                  agt.getProtocol());
      AQOracleDebug.trace(4,
        "AQOracleSession.createRecpArrayfromAgentList",
        "agt-"+ i + ":: " + ora_agt.name + "::" + ora_agt.address +
        "::" + ora_agt.protocol );
      obj_array[i] = ora_agt;
    }
    try
    {
      // Built through the Oracle connection's createOracleArray, so db_conn must be an
      // OracleConnection, as the constructor already required.
      recp_array = (OracleArray)
        ((OracleConnection)db_conn).
          createOracleArray("SYS.AQ$_RECIPIENTS", obj_array);
    } catch(SQLException sqlex) {
      throw new AQOracleSQLException(sqlex);
    }
    return recp_array;
  }

  /**
   * Each version gate implies the lower ones: dbversion 10200 passes is82, is92, is100 and is102
   * but fails is121 and is23.
   */
  boolean is82compatible()
  {
    boolean v82compatible = false;

    if(dbversion >= 8200)
      v82compatible = true;

    return v82compatible;
  }

  boolean is92compatible()
  {
    boolean v92compatible = false;

    if(dbversion>=9200)
      v92compatible = true;

    return v92compatible;
  }

  boolean is100compatible()
  {
    boolean v100compatible = false;
    if(dbversion>=10000)
    v100compatible = true;
    return v100compatible;
  }
    
  boolean is102compatible()
  {
    boolean v102compatible = false;
    if(dbversion>=10200)
       v102compatible = true;
    return v102compatible;
  }

  boolean is121compatible() { return (dbversion >= 12100); }

  boolean is23compatible() { return (dbversion >= 23000); }

  /**
   * Each close sits in its own try, so a null or failing statement does not stop the others; the
   * connection is not closed, only dropped, so getDBConnection then returns null.
   */
  public void close()
  {
    try{ crqu_stmt.close(); }catch(Exception ex){}
    try{ allqo_stmt.close(); }catch(Exception ex){}
    try{ allq_stmt.close(); }catch(Exception ex){}
    try{ lstn_stmt.close(); }catch(Exception ex){}
    db_conn = null;
  }

  /**
   * Returns true at the first lowercase character; getQueue uses it to decide whether a queue
   * table name needs quoting.
   */
  boolean containsLowerCase(String str) 
  { 
    for (int i = 0; i < str.length(); i++) 
    { 
      if (Character.isLowerCase(str.charAt(i))) 
        return true; 
      } 
      return false; 
  }
  /**
   * Shows only the connection, or NULL after close.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("[AQOracleSession]");
    if (db_conn != null)
       buf.append("\n  db_conn          : " + db_conn);
    else
       buf.append("\n  db_conn          : NULL");

    return buf.toString();
  }
}
