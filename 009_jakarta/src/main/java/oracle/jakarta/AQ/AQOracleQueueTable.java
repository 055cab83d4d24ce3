/*
 * Handle on one queue table. Administrative changes run as anonymous PL/SQL blocks over the
 * session's JDBC connection through the private call helper, and the cached AQQueueTableProperty
 * is updated only after the database call succeeds. Queue creation and removal are passed to the
 * owning AQOracleSession. Once drop or close has cleared the session, call, createQueue and
 * dropQueue hand error 184 to AQUtil.throwAQEx instead of touching the database.
 */
package oracle.jakarta.AQ;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A queue table in the database, as AQOracleSession creates or looks it up: owner, name and the
 * properties it was created with. Its administration calls go through DBMS_AQADM.
 */
public class AQOracleQueueTable implements AQQueueTable
{
  private AQOracleSession aq_sess;
  private String owner;
  private String name;
  AQQueueTableProperty property;

  AQOracleQueueTable(AQOracleSession aq_sess, String owner, String name,
                     AQQueueTableProperty property)
  {
    this.aq_sess = aq_sess;
    this.owner = owner;
    this.name = name;
    this.property = property;
  }

  public String getOwner() throws AQException
  {
    return owner;
  }

  public String getName() throws AQException
  {
    return name;
  }

  public AQQueueTableProperty getProperty() throws AQException
  {
    return property;
  }

  boolean isMulticonsumerEnabled() throws AQException
  {
    return property.isMulticonsumerEnabled();
  }

  public boolean isSecure()
  {
    return property.isSecure();
  }

  private String fullName()
  {
    // An empty or null owner yields the bare name; owner APP and name ORDERS_QT give
    // APP.ORDERS_QT.
    return ((owner != null) && (!owner.equals(""))) ? owner + "." + name : name;
  }

  private void call(String sql, Object... args) throws AQException
  {
    if (aq_sess == null)
      AQUtil.throwAQEx(184);
    CallableStatement stmt = null;
    try
    {
      stmt = aq_sess.getDBConnection().prepareCall(sql);
      // JDBC parameters are 1-based, so args[0] binds to the first placeholder.
      for (int i = 0; i < args.length; i++)
        stmt.setObject(i + 1, args[i]);
      stmt.execute();
    }
    catch (SQLException sqlex)
    {
      AQOracleDebug.traceEx(3, "AQOracleQueueTable", sqlex);
      // The SQLException is traced before being wrapped, and it stays reachable as the cause in
      // the AQException chain.
      throw new AQOracleSQLException(sqlex);
    }
    finally
    {
      // Close failures are swallowed so they cannot replace the exception from the call.
      try { if (stmt != null) stmt.close(); } catch (Exception e) {}
    }
  }

  public void drop(boolean force) throws AQException
  {
    // The flag is bound as 1 or 0 and turned into a PL/SQL boolean by the comparison inside the
    // block.
    call("begin dbms_aqadm.drop_queue_table(queue_table => ?, force => (? = 1)); end;",
         fullName(), force ? 1 : 0);
    // Only reached when the drop succeeded; a failed drop leaves the handle usable.
    aq_sess = null;
  }

  public void alter(String compatible, int primaryInstance, int secondaryInstance)
    throws AQException
  {
    call("begin dbms_aqadm.alter_queue_table(queue_table => ?, compatible => ?, "
         + "primary_instance => ?, secondary_instance => ?); end;",
         fullName(), compatible, primaryInstance, secondaryInstance);
    property.setPrimaryInstance(primaryInstance);
    property.setSecondaryInstance(secondaryInstance);
    // A null compatible leaves the cached value as it was, whereas the one-argument alter stores
    // null.
    if (compatible != null)
      property.setCompatible(compatible);
  }

  public void alter(String compatible) throws AQException
  {
    call("begin dbms_aqadm.alter_queue_table(queue_table => ?, compatible => ?); end;",
         fullName(), compatible);
    property.setCompatible(compatible);
  }

  public AQQueue createQueue(String queueName, AQQueueProperty properties)
    throws AQException
  {
    if (aq_sess == null)
      AQUtil.throwAQEx(184);
    return aq_sess.createQueue(this, queueName, properties);
  }

  public void dropQueue(String queueName) throws AQException
  {
    if (aq_sess == null)
      AQUtil.throwAQEx(184);
    aq_sess.getQueue(owner, queueName).drop();
  }

  public void close()
  {
    aq_sess = null;
  }

  public String toString()
  {
    return "[AQOracleQueueTable] " + fullName() + " " + property;
  }
}
