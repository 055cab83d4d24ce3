/*
 * Maps the database object type SYS.AQ$_JMS_MAP_MESSAGE to Java through the Oracle JDBC OracleData
 * interfaces, holding its four attributes (header, byte length, RAW bytes, BLOB) in an
 * OracleDataMutableStruct. The class is also its own factory: create wraps a struct read from the
 * database, and toJDBCObject builds one for binding. Only the header slot has a nested factory, so
 * the header arrives as AQjmsMessageHeaderExt while the other attributes come back as plain JDBC
 * values.
 */
package oracle.jakarta.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsMapMessage_C implements OracleData, OracleDataFactory, ObjectData {

  /**
   * Attribute positions in the SQL type; they index the struct as well as the _sqlType and
   * _factory arrays.
   */
  private static final int _ATTR_HEADER = 0;

  private static final int _ATTR_BYTES_LEN = 1;

  private static final int _ATTR_BYTES_RAW = 2;

  private static final int _ATTR_BYTES_LOB = 3;

  public static final String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGE";
  
  public static final int _SQL_TYPECODE = 2002;

  public static OracleDataFactory getFactory()
  {
    return _AQjmsMapMessage_CFactory;
  }

  /* constructor */
  public AQjmsMapMessage_C()
  {
    this._struct = new OracleDataMutableStruct(new Object[4], AQjmsMapMessage_C._sqlType,
                                               AQjmsMapMessage_C._factory);
  }

  /**
   * java.sql.Types codes for each attribute position: STRUCT for the header, INTEGER for the
   * length, BINARY for the raw bytes and BLOB for the LOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004, };
  static OracleDataFactory[] _factory = new OracleDataFactory[4];

  /**
   * Declared after _sqlType and _factory, so both arrays already exist when this instance's
   * constructor runs during class initialization.
   */
  static final AQjmsMapMessage_C _AQjmsMapMessage_CFactory =
    new AQjmsMapMessage_C();

  
  @Override
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    Object[] attributes = new Object[4];
    attributes[0] = getHeader();
    attributes[1] = getBytesLen();
    attributes[2] = getBytesRaw();
    attributes[3] = getBytesLob();
    // The attribute order here must match the positions of the SQL type.
    return conn.createStruct(_SQL_NAME, attributes);
  }
  
    
  @Override
  public OracleData create(Object datum, int sqlType) throws SQLException
  {
    if (datum == null)
      {
        return null;
      }
    AQjmsMapMessage_C o = new AQjmsMapMessage_C();
        
    // A wrapper of the same class shares its struct instead of copying it, so changes made through
    // either object affect both.
    if (datum instanceof AQjmsMapMessage_C)
      o.shallowCopy((AQjmsMapMessage_C) datum);
    else
      o._struct = new OracleDataMutableStruct((OracleStruct) datum, _sqlType,
                                              _factory);
        
    return o;
  }

  void shallowCopy(AQjmsMapMessage_C source) throws SQLException
  {
    this._struct = source._struct;
  }

  OracleDataMutableStruct _struct;
    
    
  static
  {
    _factory[_ATTR_HEADER] = AQjmsMessageHeaderExt.getFactory();
  }
  
  
  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(_ATTR_HEADER);
  }

  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(_ATTR_HEADER, header);
  }

  public Integer getBytesLen() throws SQLException
  {
    Integer i_bytesLen;

    Object o_bytesLen = _struct.getAttribute(_ATTR_BYTES_LEN);  

    // The length may arrive as a BigDecimal, for example an Oracle NUMBER holding 1024, which is
    // narrowed with intValue to 1024. Any other value is cast to Integer, and null stays null.
    if (o_bytesLen instanceof BigDecimal)
        i_bytesLen = ((BigDecimal)o_bytesLen).intValue();
    else
	i_bytesLen = (Integer)o_bytesLen;
    return i_bytesLen;
  }

  public void setBytesLen(Integer bytesLen) throws SQLException
  {
    _struct.setAttribute(_ATTR_BYTES_LEN, bytesLen);
  }

  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[]) _struct.getAttribute(_ATTR_BYTES_RAW);
  }

  public void setBytesRaw(byte[] bytesRaw) throws SQLException
  {
    _struct.setAttribute(_ATTR_BYTES_RAW, bytesRaw);
  }

  public oracle.jdbc.OracleBlob getBytesLob() throws SQLException
  {
    return (OracleBlob) _struct.getAttribute(_ATTR_BYTES_LOB);
  }

  public void setBytesLob(oracle.jdbc.OracleBlob bytesLob) throws SQLException
  {
    _struct.setAttribute(_ATTR_BYTES_LOB, bytesLob);
  }
}
