/*
 * Maps a message's recipient list between Java agents and the database collection type named
 * below; one shared instance serves as the factory JDBC calls to wrap a fetched array, and each
 * instance converts its agents back when bound.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

/**
 * The recipient list of a message (SYS.AQ$_RECIPIENTS, a collection of SYS.AQ$_AGENT).
 */
public class AQjmsRecipients implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_RECIPIENTS";

  static final AQjmsRecipients _AQjmsRecipientsFactory = new AQjmsRecipients();

  OracleDataMutableArray _array;

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsRecipientsFactory;
  }

  public AQjmsRecipients()
  {
    this((AQjmsAgent[])null);
  }

  public AQjmsRecipients(AQjmsAgent[] agents)
  {
    // 2002 is java.sql.Types.STRUCT, the element type of the collection
    _array = new OracleDataMutableArray(2002, agents, AQjmsAgent.getFactory());
  }

  public Object toJDBCObject(Connection c) throws SQLException
  {
    return _array.toJDBCObject(c, _SQL_NAME);
  }

  public OracleData create(Object d, int sqlType) throws SQLException
  {
    // A SQL NULL collection yields null, not an empty recipient list.
    if (d == null) return null;
    AQjmsRecipients a = new AQjmsRecipients();
    // Replaces the empty array set by the no-argument constructor with one wrapping the fetched
    // collection.
    a._array = new OracleDataMutableArray(2002, (OracleArray)d, AQjmsAgent.getFactory());
    return a;
  }
}
