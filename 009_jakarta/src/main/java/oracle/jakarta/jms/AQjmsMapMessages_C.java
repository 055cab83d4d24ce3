/*
 * Maps the database collection type SYS.AQ$_JMS_MAP_MESSAGES, an array of SYS.AQ$_JMS_MAP_MESSAGE
 * objects, through an OracleDataMutableArray. Elements are built with the AQjmsMapMessage_C
 * factory, so each element read comes back as an AQjmsMapMessage_C. The singleton returned by
 * getOracleDataFactory turns a JDBC OracleArray into a new wrapper, and toJDBCObject converts the
 * array back for binding.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsMapMessages_C implements OracleData, OracleDataFactory  {

  public static final String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGES";
  
  public static final int _SQL_TYPECODE = 2003;
  
  OracleDataMutableArray _array;
  

  private static final AQjmsMapMessages_C _AQjmsMapMessages_CFactory = new AQjmsMapMessages_C();

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsMapMessages_CFactory;
  }

  
  /* constructor */
  public AQjmsMapMessages_C()
  {
    // Delegates with no element array; content comes later from setArray, setElement or create.
    this((AQjmsMapMessage_C[])null);
  }

  
  public AQjmsMapMessages_C(AQjmsMapMessage_C[] a)
  {
    // 2002 is the java.sql.Types STRUCT code for the element type, and the element factory decides
    // which Java class each element becomes.
    this._array = new OracleDataMutableArray(2002, a, AQjmsMapMessage_C.getFactory());
  }

  @Override
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return this._array.toJDBCObject(conn, _SQL_NAME);
  }

  
  @Override
  public OracleData create(Object array, int sqlType) throws SQLException
  {
    if (array == null)
      {
        return null;
      }
    AQjmsMapMessages_C a = new AQjmsMapMessages_C();
    // A non-null argument must be an OracleArray, or the cast throws ClassCastException; a null
    // argument returns null instead of an empty wrapper.
    a._array = new OracleDataMutableArray(2002, (OracleArray) array, AQjmsMapMessage_C.getFactory());
    return a;
  }
  
  
  public int length() throws SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws SQLException
  {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException
  {
    return _array.getBaseTypeName();
  }

  public AQjmsMapMessage_C[] getArray() throws SQLException
  {
    return (AQjmsMapMessage_C[]) _array.getObjectArray
      (new AQjmsMapMessage_C[_array.length()]);
  }

  public void setArray(AQjmsMapMessage_C[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsMapMessage_C[] getArray(long index, int count) throws SQLException
  {
    // The destination array is sized with sliceLength for the given start index and count before
    // the elements are copied into it.
    return (AQjmsMapMessage_C[]) _array.getObjectArray
      (index, new AQjmsMapMessage_C[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsMapMessage_C[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsMapMessage_C getElement(long index) throws SQLException
  {
    return (AQjmsMapMessage_C) _array.getObjectElement(index);
  }

  public void setElement(AQjmsMapMessage_C a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
