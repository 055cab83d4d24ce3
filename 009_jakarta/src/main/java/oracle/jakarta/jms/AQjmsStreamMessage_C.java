/*
 * Maps the database object type SYS.AQ$_JMS_STREAM_MESSAGE to a Java wrapper over a four-slot
 * mutable struct holding header, byte length, raw bytes and LOB bytes, in that order. The shared
 * instance returned by getFactory builds wrappers in create, either sharing another wrapper's
 * struct or wrapping a database struct. toJDBCObject goes the other way: it reads the four
 * attributes through the getters and asks the connection for a struct of the SQL type name.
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

public class AQjmsStreamMessage_C 
  implements OracleData, OracleDataFactory, ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_STREAM_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  OracleDataMutableStruct _struct;

  /**
   * JDBC type code of each attribute, in slot order: 2002 STRUCT for the header, 4 INTEGER for the
   * length, -2 BINARY for the raw bytes, 2004 BLOB for the LOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004 };
  static OracleDataFactory[] _factory = new OracleDataFactory[4];
  /**
   * Registers a factory for slot 0 so the struct can turn the header attribute into an
   * AQjmsMessageHeaderExt.
   */
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }
  public static OracleDataFactory getFactory()
  {
    return _AQjmsStreamMessage_CFactory;
  }
  
  /* constructor */
  public AQjmsStreamMessage_C()
  {
    _struct = new OracleDataMutableStruct(new Object[4], _sqlType, _factory);
  }
  
  /* methods through OracleData*/
  
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    Object[] attrib = new Object[4];
    attrib[0] = getHeader();
    attrib[1] = getBytesLen();
    attrib[2] = getBytesRaw();
    attrib[3] = getBytesLob();
    // The array order must match the SQL type's attribute order and _sqlType.
    return conn.createStruct(_SQL_NAME, attrib);
    
  }

  /* methods through OracleDataFactory*/
  public OracleData create(Object o, int sqlType) throws SQLException
  {
    if (o == null) 
      return null;
    AQjmsStreamMessage_C r = new AQjmsStreamMessage_C();
    // Copying from another wrapper shares its struct rather than duplicating it, so later setters
    // on either wrapper change both.
    if (o instanceof AQjmsStreamMessage_C)
      r.shallowCopy((AQjmsStreamMessage_C)o);
    else
      r._struct = new OracleDataMutableStruct((OracleStruct)o, _sqlType, _factory);
    return r;
  }
  
  void shallowCopy(AQjmsStreamMessage_C d) throws SQLException
  {
    _struct = d._struct;
  }
  
  public  AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }
  
  public  void setHeader(AQjmsMessageHeaderExt header) throws SQLException 
  {
    _struct.setAttribute(0, header);
  }

  public  Integer getBytesLen() throws SQLException 
  {
    Integer bytespayloadlen;
    Object tmp1;
    tmp1 = _struct.getAttribute(1);

    // the length may come back as a BigDecimal
    if (tmp1 instanceof BigDecimal)
    {
      // The database can return the number as a BigDecimal; intValue turns, for example, 12 into
      // Integer 12.
      bytespayloadlen = Integer.valueOf(((BigDecimal)tmp1).intValue());
    }
    else
    {
      bytespayloadlen = (Integer) tmp1;
    }

    return bytespayloadlen;
  }

  public  void setBytesLen(Integer bytesLen) throws SQLException 
  {
    _struct.setAttribute(1, bytesLen);
  }
  
  public  byte[ ] getBytesRaw() throws SQLException 
  {
    return (byte[]) _struct.getAttribute(2);
  }
  
  public  void setBytesRaw(byte[] bytesRaw) throws SQLException 
  {
    _struct.setAttribute(2, bytesRaw);
  }
  
  public  OracleBlob getBytesLob() throws SQLException 
  {
    return (OracleBlob) _struct.getAttribute(3);
  }
  
  public  void setBytesLob(OracleBlob bytesLob) throws SQLException 
  {
    _struct.setAttribute(3, bytesLob);
  }
  
  /**
   * This runs after _sqlType, _factory and the static block, so the constructor finds both arrays
   * filled; moving it above them would pass null arrays.
   */
  static final AQjmsStreamMessage_C _AQjmsStreamMessage_CFactory = new AQjmsStreamMessage_C();

}
