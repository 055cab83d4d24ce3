/*
 * Wraps a database REF to a SYS.AQ$_JMS_TEXT_MESSAGE object. toJDBCObject passes the raw REF
 * through. getValue fetches the referenced struct and builds an AQjmsTextMessage_C through that
 * class's factory, so the result shares that struct.
 */
package oracle.jakarta.jms;

public class AQjmsTextMessage_CRef implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
	/* constructor */
	public AQjmsTextMessage_CRef()
	{
	}
	public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_TEXT_MESSAGE";
	public static final int _SQL_TYPECODE = 2006;

  oracle.jdbc.OracleRef _ref;

  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsTextMessage_CRefFactory;
  }

  @Override
  public Object toJDBCObject(java.sql.Connection conn) throws java.sql.SQLException
  {
    return (Object) _ref;
  }

  @Override
  public oracle.jdbc.OracleData create(Object d, int sqlType) throws java.sql.SQLException
  {
    if (d == null) return null;
    AQjmsTextMessage_CRef r = new AQjmsTextMessage_CRef();
    // Assumes the driver hands over an OracleRef, and a ClassCastException follows otherwise.
    r._ref = (oracle.jdbc.OracleRef) d;
    return r;
  }

  public AQjmsTextMessage_C getValue() throws java.sql.SQLException
  {
    return (AQjmsTextMessage_C) (AQjmsTextMessage_C.getFactory().create(_ref.getObject(), 2006));
  }

  public void setValue(AQjmsTextMessage_C c) throws java.sql.SQLException
  {
    _ref.setObject((Object) c);
  }

  static final AQjmsTextMessage_CRef _AQjmsTextMessage_CRefFactory = new AQjmsTextMessage_CRef();
}
