/*
 * Wraps a database REF to a SYS.AQ$_JMS_HEADER object. The shared static instance is the factory:
 * create stores the driver's OracleRef, toJDBCObject returns it unchanged, and getValue
 * dereferences it and builds the header through AQjmsMessageHeaderExt's factory.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class AQjmsMessageHeaderExtRef implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_HEADER";
  public static final int _SQL_TYPECODE = OracleTypes.REF;
  
  oracle.jdbc.OracleRef _ref;
  

  public Object toJDBCObject(Connection c) throws SQLException {
     return _ref;
  }
  
  
  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtRefFactory;
  }
  
  public oracle.jdbc.OracleData create(Object data, int sqlType) throws SQLException
  {
    if (data == null) return null;
    AQjmsMessageHeaderExtRef ref = new AQjmsMessageHeaderExtRef();
    ref._ref = (oracle.jdbc.OracleRef) data;
    return ref;
  }
  
  static final AQjmsMessageHeaderExtRef _AQjmsMessageHeaderExtRefFactory =
  new AQjmsMessageHeaderExtRef();
  public AQjmsMessageHeaderExtRef() {

  }


  public oracle.jakarta.jms.AQjmsMessageHeaderExt getValue() throws SQLException { 
      // The referenced struct is fetched and passed to the header factory, whose create returns
      // null when the fetched value is null.
      return (oracle.jakarta.jms.AQjmsMessageHeaderExt) oracle.jakarta.jms.AQjmsMessageHeaderExt.getFactory().create(_ref.getObject(), OracleTypes.REF); 
  }
  public void setValue(oracle.jakarta.jms.AQjmsMessageHeaderExt value) throws SQLException {
      // Writes the header through the reference, updating the referenced object rather than this
      // wrapper.
      _ref.setObject(value); 
  }
 
}
