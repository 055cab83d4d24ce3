/*
 * Wraps a database collection type whose elements are AQjmsArrayErrorInfo objects, so that JDBC
 * can move it between Java and the database. An OracleDataMutableArray holds the elements, and
 * every method here delegates to it. The element factory from AQjmsArrayErrorInfo lets each
 * element be converted to or from a struct. A static instance acts as the factory JDBC calls to
 * build a wrapper from a fetched array, while toJDBCObject converts the wrapper back for binding.
 */
package oracle.jakarta.jms;

import java.sql.Connection;

import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsArrayErrors implements oracle.jdbc.OracleData,
                                         oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERRORS";
  public static final int    _SQL_TYPECODE = oracle.jdbc.OracleTypes.ARRAY;
  
  OracleDataMutableArray _array;

  private static final AQjmsArrayErrors _AQjmsArrayErrorsFactory = new AQjmsArrayErrors();

  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsArrayErrorsFactory;
  }

  /**
   * Constructor
   */
  public AQjmsArrayErrors()
  {
    // Delegates with a null element array, so the contents come later from setArray or from create
    // replacing _array.
    this((AQjmsArrayErrorInfo[])null);
  }

  /**
   * Constructor
   */
  public AQjmsArrayErrors(AQjmsArrayErrorInfo[] a)
  {
    // create passes the same element type code and factory, so both paths build matching wrappers.
    _array = new OracleDataMutableArray(2002, a, AQjmsArrayErrorInfo.getOracleDataFactory());
  }

  /**
   * Convert to a JDBC ARRAY representation
   */
  public Object toJDBCObject(Connection conn) throws java.sql.SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);
  }

  /**
   * Create an instance from a JDBC ARRAY representation
   */
  public oracle.jdbc.OracleData create(Object obj, int sqlType)
                                throws java.sql.SQLException
  {
    // A SQL NULL maps to a Java null instead of an empty collection.
    if (obj == null) return null;
    // The no-argument constructor's wrapper is discarded at once and replaced by one backed by
    // obj; obj must be an OracleArray.
    AQjmsArrayErrors a = new AQjmsArrayErrors();
    a._array =
      new OracleDataMutableArray(2002, (oracle.jdbc.OracleArray)obj,
                                    AQjmsArrayErrorInfo.getOracleDataFactory());
    return a;
  }

  /**
   * Length of the array
   */
  public int length() throws java.sql.SQLException
  {
    return _array.length();
  }

  /**
   * ARRAY base type code
   */
  public int getBaseType() throws java.sql.SQLException
  {
    return _array.getBaseType();
  }

  /**
   * ARRAY base type name
   */
  public String getBaseTypeName() throws java.sql.SQLException
  {
    return _array.getBaseTypeName();
  }

  /**
   * ARRAY as an array of AQjmsArrayErrorInfo
   */
  public AQjmsArrayErrorInfo[] getArray() throws java.sql.SQLException
  {
    // Passing a typed array sized to the current length lets the result be cast to
    // AQjmsArrayErrorInfo[].
    return (AQjmsArrayErrorInfo[])_array.getObjectArray(new AQjmsArrayErrorInfo[_array.length()]);
  }

  public void setArray(AQjmsArrayErrorInfo[] a) throws java.sql.SQLException
  {
    _array.setObjectArray(a);
  }

  /**
   * ARRAY as an array AQjmsArrayErrorInfo
   */
  public AQjmsArrayErrorInfo[] getArray(long index, int count) throws java.sql.SQLException
  {
    // The target is sized by sliceLength for index and count rather than by count directly.
    return (AQjmsArrayErrorInfo[])_array.getObjectArray(index, new AQjmsArrayErrorInfo[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsArrayErrorInfo[] a, long index)
                throws java.sql.SQLException
  {
    _array.setObjectArray(a, index);
  }

  /**
   * Element of ARRAY as an AQjmsArrayErrorInfo
   */
  public AQjmsArrayErrorInfo getElement(long index) throws java.sql.SQLException
  {
    // The cast relies on the wrapper returning elements built by the AQjmsArrayErrorInfo factory
    // it was given.
    return (AQjmsArrayErrorInfo)_array.getObjectElement(index);
  }

  public void setElement(AQjmsArrayErrorInfo a, long index)
                  throws java.sql.SQLException
  {
    _array.setObjectElement(a, index);
  }

}
