/*
 * Maps the database collection type SYS.AQ$_JMS_MESSAGE_PROPERTIES to a Java array of
 * AQjmsMessageProperty elements. The constructors and create all hold the data in an
 * OracleDataMutableArray, and AQjmsMessageProperty's factory converts its elements. The shared
 * static instance is the factory returned to the driver. The accessors delegate straight to that
 * array, including the index-based slice and single-element methods.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class AQjmsMessageProperties implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTIES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  oracle.jpub.runtime.OracleDataMutableArray _array;
  
  private static final AQjmsMessageProperties _AQjmsMessagePropertiesFactory = new AQjmsMessageProperties();
  
  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsMessagePropertiesFactory;
  }

  public AQjmsMessageProperties()
  {
    // Passes a null element array to the other constructor.
    this((AQjmsMessageProperty[])null);
  }
  public AQjmsMessageProperties(AQjmsMessageProperty[] a)
  {
     // Elements are tagged as structs and converted with AQjmsMessageProperty's factory.
     _array = new oracle.jpub.runtime.OracleDataMutableArray( OracleTypes.STRUCT, a, AQjmsMessageProperty.getOracleDataFactory());
  }
  
  public Object toJDBCObject(Connection c) throws SQLException {
     return  _array.toJDBCObject( c, _SQL_NAME);
  }  

  public oracle.jdbc.OracleData create(Object data, int sqlType) throws SQLException
  {
    if (data == null) return null;
    AQjmsMessageProperties a = new AQjmsMessageProperties();
    // Unlike the constructors, this wraps the driver's OracleArray rather than a Java array; a
    // null driver value returns null before any wrapping.
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(oracle.jdbc.OracleTypes.STRUCT, (oracle.jdbc.OracleArray) data, AQjmsMessageProperty.getOracleDataFactory());
    return a;
  }
  
  public int length() throws SQLException
  {
     return _array.length();
  }
  
  public int getBaseType() throws SQLException
  {
    return  _array.getBaseType();
  }
  
  public String getBaseTypeName() throws SQLException
  {
     return  _array.getBaseTypeName();
  }
  
  public AQjmsMessageProperty[] getArray() throws SQLException
  {
     // The target array is sized to the current length, so getObjectArray fills an array already
     // typed as AQjmsMessageProperty[].
     return (AQjmsMessageProperty[]) _array.getObjectArray(new AQjmsMessageProperty[ _array.length()]);
  }
  public void setArray(AQjmsMessageProperty[] a) throws SQLException
  {
     _array.setObjectArray( a);
  }
  public AQjmsMessageProperty[] getArray(long index, int count) throws SQLException
  {
     // The target array is sized by sliceLength for the given start index and count.
     return (AQjmsMessageProperty[]) _array.getObjectArray( index,  new AQjmsMessageProperty[ _array.sliceLength( index, count)]);
  }
  public void setArray(AQjmsMessageProperty[] a, long index) throws SQLException
  {
     _array.setObjectArray(a, index);
  }
  public AQjmsMessageProperty getElement(long index) throws SQLException
  {
     return (AQjmsMessageProperty)_array.getObjectElement( index);
  }
  public void setElement(AQjmsMessageProperty a, long index) throws SQLException
  {
     _array.setObjectElement(a, index);
  }
  
}
