/*
 * Wraps the collection type SYS.AQ$_JMS_STREAM_MESSAGES as a mutable array whose elements have
 * type code 2002 and are converted with AQjmsStreamMessage_C's factory. The shared instance from
 * getOracleDataFactory builds a wrapper from a database array in create, and toJDBCObject hands
 * the array back under the SQL type name. The getters and setters forward to that array, by whole
 * array, slice or single element.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsStreamMessages_C 
  implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_STREAM_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;

  OracleDataMutableArray _array;

  private static final AQjmsStreamMessages_C _AQjmsStreamMessages_CFactory = new AQjmsStreamMessages_C();

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsStreamMessages_CFactory;
  }
  /* constructor */
  public AQjmsStreamMessages_C()
  {
    // Starts with no element array, passing null to the array constructor.
    this(( AQjmsStreamMessage_C [] )null);
  }

  public AQjmsStreamMessages_C(AQjmsStreamMessage_C [] a)
  {
    _array = new OracleDataMutableArray(2002, a, AQjmsStreamMessage_C.getFactory());
  }

  /* methods through OracleData*/

  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);

  }

  /* methods through OracleDataFactory*/
  public OracleData create(Object o, int _sqlType) throws SQLException
  {
    if (o == null) 
      return null;
    AQjmsStreamMessages_C a = new AQjmsStreamMessages_C();
    // The sqlType argument is not used; o must be an OracleArray or the cast throws
    // ClassCastException.
    a._array = new OracleDataMutableArray(2002, (OracleArray)o, AQjmsStreamMessage_C.getFactory());
    return a;
  }
  
  public int length() throws SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws SQLException {
    return _array.getBaseType();
  }
  public String getBaseTypeName() throws SQLException {
    return _array.getBaseTypeName();
  }

  public AQjmsStreamMessage_C [] getArray() throws SQLException {
    // Passing a typed array of the current length lets the result be cast to
    // AQjmsStreamMessage_C[].
    return (AQjmsStreamMessage_C [] )_array.getObjectArray(new AQjmsStreamMessage_C [_array.length()]);
  }
  public void setArray(AQjmsStreamMessage_C [ ] a) throws SQLException {
    _array.setObjectArray(a);
  }

  public AQjmsStreamMessage_C [ ] getArray(long index, int count) throws SQLException {
    // The destination is sized by sliceLength(index, count), so it matches the slice being copied.
    return (AQjmsStreamMessage_C [] )_array.getObjectArray(index, new AQjmsStreamMessage_C [_array.sliceLength(index, count)]);
  }
  public void setArray(AQjmsStreamMessage_C [ ] a, long index) throws SQLException {
    _array.setObjectArray(a, index);
  }

  public AQjmsStreamMessage_C  getElement(long index) throws SQLException {
    return (AQjmsStreamMessage_C ) _array.getObjectElement(index);
  }

  public void setElement(AQjmsStreamMessage_C  a, long index) throws SQLException {
    _array.setObjectElement(a,index);
  }

}
