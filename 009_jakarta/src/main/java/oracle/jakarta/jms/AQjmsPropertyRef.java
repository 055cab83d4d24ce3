/*
 * Wraps a database reference to a SYS.AQ$_JMS_USERPROPERTY object. create stores the OracleRef;
 * getValue dereferences it and converts the fetched object with the AQjmsProperty factory;
 * setValue writes an AQjmsProperty through the reference. toJDBCObject hands back the reference
 * itself.
 */
package oracle.jakarta.jms;

/**
 * JPublisher-style mapping of a REF to the SQL type SYS.AQ$_JMS_USERPROPERTY.
 **/
public class AQjmsPropertyRef implements oracle.jdbc.OracleData,
        oracle.jdbc.OracleDataFactory {

  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.REF;

  oracle.jdbc.OracleRef _ref;
  static final oracle.jakarta.jms.AQjmsPropertyRef _AQjmsPropertyRefFactory = new oracle.jakarta.jms.AQjmsPropertyRef();

  public static oracle.jdbc.OracleDataFactory getFactory() {
    return _AQjmsPropertyRefFactory;
  }

  // constructor
  public AQjmsPropertyRef() {
  }

  public Object toJDBCObject(java.sql.Connection c) throws java.sql.SQLException {
    return _ref;
  }

  /**
   * Only instances made here hold a reference, since the no-argument constructor leaves _ref null.
   * A null input returns null instead of an instance.
   */
  public oracle.jdbc.OracleData create(Object d, int sqlType)
          throws java.sql.SQLException {
    if (d == null)
      return null;
    oracle.jakarta.jms.AQjmsPropertyRef r = new oracle.jakarta.jms.AQjmsPropertyRef();
    r._ref = (oracle.jdbc.OracleRef) d;
    return r;
  }

  public oracle.jakarta.jms.AQjmsProperty getValue() throws java.sql.SQLException {
    return (oracle.jakarta.jms.AQjmsProperty) oracle.jakarta.jms.AQjmsProperty.getFactory()
            .create(_ref.getObject(), _SQL_TYPECODE);
  }

  public void setValue(oracle.jakarta.jms.AQjmsProperty c) throws java.sql.SQLException {
    _ref.setObject(c);
  }

} // end of class AQjmsPropertyRef
