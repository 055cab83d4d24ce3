/*
 * Maps the database collection SYS.AQ$_JMS_OBJECT_MESSAGES to Java, keeping its elements in an
 * OracleDataMutableArray whose element type is STRUCT and whose element factory comes from
 * AQjmsObjectMessage_C. create wraps an array read through JDBC, toJDBCObject turns the elements
 * back into a database array, and the get and set methods delegate to the wrapped array.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

/** The user defined datatype - AQjmsObjectMessages_C.
 */

public class AQjmsObjectMessages_C implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;
   
  OracleDataMutableArray _array;

  private static final AQjmsObjectMessages_C _AQjmsObjectMessages_CFactory = 
    new AQjmsObjectMessages_C();
   
  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsObjectMessages_CFactory;
  }
   
  public AQjmsObjectMessages_C()
  {
    this((AQjmsObjectMessage_C[])null);
  }
   
  public AQjmsObjectMessages_C(AQjmsObjectMessage_C[] a)
  {
    // 2002 is the JDBC STRUCT type code, the same as AQjmsObjectMessage_C._SQL_TYPECODE. The
    // element factory lets elements be built as AQjmsObjectMessage_C objects.
    _array = new OracleDataMutableArray(2002, a, 
					AQjmsObjectMessage_C.getFactory());
  }

  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);
  }
   
  public OracleData create(Object jdbcValue,  int sqlType)
  throws SQLException
  {
    // A null JDBC value maps to null rather than to an empty collection. Any other value must be
    // an OracleArray or the cast throws, and sqlType is not consulted.
    if (jdbcValue == null)
      return null;
     
    AQjmsObjectMessages_C a = new AQjmsObjectMessages_C();
     
    a._array = new OracleDataMutableArray(2002, (OracleArray)jdbcValue,
					  AQjmsObjectMessage_C.getFactory());
    return a;
  }
   
  public int length()
  throws SQLException
  {
    return _array.length();
  }
   
  public int getBaseType()
  throws SQLException
  {
    return _array.getBaseType();
  }
   
  public String getBaseTypeName()
  throws SQLException
  {
    return _array.getBaseTypeName();
  }
   
  public AQjmsObjectMessage_C[] getArray()
  throws SQLException
  {
    // The destination array is sized to length() and typed as AQjmsObjectMessage_C[] up front so
    // the result can be cast to that type.
    return (AQjmsObjectMessage_C[])_array.getObjectArray(
                  new AQjmsObjectMessage_C[_array.length()]);
  }
   
  public void setArray(AQjmsObjectMessage_C[] a)
  throws SQLException
  {
    _array.setObjectArray(a);
  }
   
  public AQjmsObjectMessage_C[] getArray(long index, int count)
  throws SQLException
  {
    // Works like getArray, except the destination holds only as many elements as sliceLength gives
    // for index and count.
    return (AQjmsObjectMessage_C[])_array.getObjectArray(
                  index, new AQjmsObjectMessage_C[_array.sliceLength(index, count)]);
  }
   
  public void setArray(AQjmsObjectMessage_C[] a, long index)
  throws SQLException
  {
    _array.setObjectArray(a, index);
  }
   
  public AQjmsObjectMessage_C getElement(long index)
  throws SQLException
  {
    return (AQjmsObjectMessage_C)_array.getObjectElement(index);
  }
   
  public void setElement(AQjmsObjectMessage_C a, long index)
  throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
