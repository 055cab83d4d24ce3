/*
 * Maps the database collection type SYS.AQ$_JMS_USERPROPARRAY to Java, holding its contents in an
 * OracleDataMutableArray whose elements are built through the AQjmsProperty factory. Instances
 * come either from the constructors, which wrap a Java array, or from create, which wraps an
 * OracleArray read from the database. toJDBCObject converts the current contents back into a SQL
 * array under the type name, and the get and set methods forward to the wrapped array.
 */
package oracle.jakarta.jms;

/**
 * JPublisher-style mapping of the SQL array type SYS.AQ$_JMS_USERPROPARRAY.
 **/
public class AQjmsPropertyList implements oracle.jdbc.OracleData,
        oracle.jdbc.OracleDataFactory {

  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPARRAY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.ARRAY;

  oracle.jpub.runtime.OracleDataMutableArray _array;
  static final oracle.jakarta.jms.AQjmsPropertyList _AQjmsPropertyListFactory = new oracle.jakarta.jms.AQjmsPropertyList();

  public static oracle.jdbc.OracleDataFactory getFactory() {
    return _AQjmsPropertyListFactory;
  }

  /**
   * constructor
   */
  public AQjmsPropertyList() {
    this((oracle.jakarta.jms.AQjmsProperty[]) null);
  }

  public AQjmsPropertyList(oracle.jakarta.jms.AQjmsProperty[] a) {
    // 2002 is java.sql.Types.STRUCT, telling the array that each element is an object type to be
    // converted with the AQjmsProperty factory.
    _array = new oracle.jpub.runtime.OracleDataMutableArray(2002, a,
            oracle.jakarta.jms.AQjmsProperty.getFactory());
  }

  public Object toJDBCObject(java.sql.Connection c) throws java.sql.SQLException {
    return _array.toJDBCObject(c, _SQL_NAME);
  }

  public oracle.jdbc.OracleData create(Object d, int sqlType)
          throws java.sql.SQLException {
    if (d == null)
      return null;
    // A new instance is made, then its default empty array is replaced by one wrapping the
    // database array.
    oracle.jakarta.jms.AQjmsPropertyList a = new oracle.jakarta.jms.AQjmsPropertyList();
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(2002, (oracle.jdbc.OracleArray) d,
            oracle.jakarta.jms.AQjmsProperty.getFactory());
    return a;
  }

  public int length() throws java.sql.SQLException {
    return _array.length();
  }

  public int getBaseType() throws java.sql.SQLException {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws java.sql.SQLException {
    return _array.getBaseTypeName();
  }

  public oracle.jakarta.jms.AQjmsProperty[] getArray() throws java.sql.SQLException {
    // The typed destination array is sized from length(), so getObjectArray can fill it with
    // AQjmsProperty elements and the cast to AQjmsProperty[] holds.
    return (oracle.jakarta.jms.AQjmsProperty[]) _array
            .getObjectArray(new oracle.jakarta.jms.AQjmsProperty[_array.length()]);
  }

  public void setArray(oracle.jakarta.jms.AQjmsProperty[] a) throws java.sql.SQLException {
    _array.setObjectArray(a);
  }

  public oracle.jakarta.jms.AQjmsProperty[] getArray(long index, int count)
          throws java.sql.SQLException {
    return (oracle.jakarta.jms.AQjmsProperty[]) _array
            .getObjectArray(index, new oracle.jakarta.jms.AQjmsProperty[_array
                    .sliceLength(index, count)]);
  }

  public void setArray(oracle.jakarta.jms.AQjmsProperty[] a, long index)
          throws java.sql.SQLException {
    _array.setObjectArray(a, index);
  }

  public oracle.jakarta.jms.AQjmsProperty getElement(long index)
          throws java.sql.SQLException {
    return (oracle.jakarta.jms.AQjmsProperty) _array.getObjectElement(index);
  }

  public void setElement(oracle.jakarta.jms.AQjmsProperty a, long index)
          throws java.sql.SQLException {
    _array.setObjectElement(a, index);
  }

} // end of class AQjmsPropertyList
