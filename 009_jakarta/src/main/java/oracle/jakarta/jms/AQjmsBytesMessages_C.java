/*
 * Maps the database collection type SYS.AQ$_JMS_BYTES_MESSAGES to Java as an array of
 * AQjmsBytesMessage_C structs held in an OracleDataMutableArray. The driver gets the shared
 * factory instance and calls create to wrap a JDBC array it has read. toJDBCObject turns the held
 * elements back into the named SQL array for a given connection. Every other accessor delegates to
 * the wrapped array.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsBytesMessages_C implements OracleData,OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_BYTES_MESSAGES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  OracleDataMutableArray _array;
  
  
  /**
   * This instance carries no elements of its own; it only serves as the factory whose create
   * builds filled wrappers.
   */
  private static final AQjmsBytesMessages_C _AQjmsBytesMessages_CFactory = new AQjmsBytesMessages_C();
  public static OracleDataFactory getOracleDataFactory()
  { return _AQjmsBytesMessages_CFactory; }
  
  public AQjmsBytesMessages_C() 
  { this((AQjmsBytesMessage_C[])null); }
  
  public AQjmsBytesMessages_C( AQjmsBytesMessage_C[] a )
  { _array = new OracleDataMutableArray(Types.STRUCT,a,AQjmsBytesMessage_C.getFactory()); }
  
  
  public Object toJDBCObject( Connection con ) throws SQLException
  { return _array.toJDBCObject(con,_SQL_NAME); }
  
  public OracleData create( Object jdbcArr, int i) throws SQLException
  {
    // A SQL NULL collection becomes a Java null rather than a wrapper with no elements.
    if(jdbcArr==null) return null;
    
    AQjmsBytesMessages_C _AQjmsBytesMessages_C = new AQjmsBytesMessages_C();
    // This replaces the array built by the no-arg constructor with one backed by the JDBC array,
    // decoding elements through AQjmsBytesMessage_C's factory.
    _AQjmsBytesMessages_C._array = new OracleDataMutableArray(Types.STRUCT,(OracleArray)jdbcArr,AQjmsBytesMessage_C.getFactory());
    return _AQjmsBytesMessages_C;
  }
  
  public int length() throws SQLException
  { return _array.length(); }
  
  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }
  
  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }
  
  public AQjmsBytesMessage_C[] getArray() throws SQLException
  { return (AQjmsBytesMessage_C[]) _array.getObjectArray( new AQjmsBytesMessage_C[_array.length()] ); }
  
  public void setArray(AQjmsBytesMessage_C[] a) throws SQLException
  { _array.setObjectArray(a); }
  
  /**
   * The result array is sized by sliceLength(index, count) and filled starting at index.
   */
  public AQjmsBytesMessage_C[] getArray(long index, int count) throws SQLException
  { return (AQjmsBytesMessage_C[]) _array.getObjectArray( index, new AQjmsBytesMessage_C[_array.sliceLength(index, count)] ); }
  
  public void setArray(AQjmsBytesMessage_C[] a, long index) throws SQLException
  { _array.setObjectArray(a,index); }
   
  public AQjmsBytesMessage_C getElement(long index) throws SQLException
  { return (AQjmsBytesMessage_C)_array.getObjectElement(index); }
  
  public void setElement(AQjmsBytesMessage_C a, long index) throws SQLException
  { _array.setObjectElement(a,index); }
  
}
