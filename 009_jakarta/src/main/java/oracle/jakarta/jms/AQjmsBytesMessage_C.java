/*
 * Maps the database object type SYS.AQ$_JMS_BYTES_MESSAGE to Java through a mutable struct of four
 * attributes: header, body length, raw body and body BLOB, in that order. The static factory
 * instance turns fetched structs into objects through create. The typed getters and setters read
 * and write struct slots by index, and toJDBCObject rebuilds a struct from those getters in the
 * same order.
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

/**
 * SYS.AQ$_JMS_BYTES_MESSAGE
 */
public class AQjmsBytesMessage_C implements OracleData, OracleDataFactory, ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_BYTES_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  OracleDataMutableStruct _struct;

  /**
   * JDBC type codes for the four attributes, in order: STRUCT, INTEGER, BINARY and BLOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004 };
  /**
   * Only slot 0 gets a factory, for the nested header object. The other slots hold plain values,
   * and their entries stay null.
   */
  static OracleDataFactory[] _factory = new OracleDataFactory[4];
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }
  public static OracleDataFactory getFactory()
  {
    return _AQjmsBytesMessage_CFactory;
  }
  /* constructor */
  public AQjmsBytesMessage_C()
  {
    _struct = new OracleDataMutableStruct(new Object[4], _sqlType, _factory);
  }
  public Object toJDBCObject(Connection c) throws SQLException
  {
    Object[] attribs = new Object[4];

    attribs[0] = getHeader();
    attribs[1] = getBytesLen();
    attribs[2] = getBytesRaw();
    attribs[3] = getBytesLob();

    return c.createStruct("SYS.AQ$_JMS_BYTES_MESSAGE", attribs);
  }
  public OracleData create(Object d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    AQjmsBytesMessage_C o = new AQjmsBytesMessage_C();
    // When the input is already this type, its struct is shared, not copied. Otherwise the
    // driver's struct is wrapped with the same type codes and factories.
    if (d instanceof AQjmsBytesMessage_C)
      o.shallowCopy((AQjmsBytesMessage_C)d);
    else
      o._struct = new OracleDataMutableStruct((OracleStruct)d, _sqlType, _factory);
    return o;
  }
  void shallowCopy(AQjmsBytesMessage_C d) throws SQLException
  {
    _struct = d._struct;
  }
  /**
   * Declared after _sqlType and _factory, so both are already initialized when its constructor
   * runs.
   */
  static final AQjmsBytesMessage_C _AQjmsBytesMessage_CFactory = new AQjmsBytesMessage_C();
  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }
  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(0, header);
  }
  public Integer getBytesLen() throws SQLException
  {
    Object byteLen = _struct.getAttribute(1);
    Integer byteLength;
    // The length attribute may arrive as a BigDecimal, which intValue truncates to an int: 1024
    // stays 1024, and 2.7 becomes 2. A null attribute passes through the cast as null.
    if(byteLen instanceof BigDecimal) {
        byteLength =  ((BigDecimal)byteLen).intValue();
    } else {
	byteLength = (Integer)byteLen;
    }      
    return byteLength;
  }
  public void setBytesLen(Integer bytesLen) throws SQLException
  {
    _struct.setAttribute(1, bytesLen);
  }
  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[]) _struct.getAttribute(2);
  }
  public void setBytesRaw(byte[] bytesRaw) throws SQLException
  {
    _struct.setAttribute(2, bytesRaw);
  }
  public OracleBlob getBytesLob() throws SQLException
  {
    return (OracleBlob) _struct.getAttribute(3);
  }
  public void setBytesLob(OracleBlob bytesLob) throws SQLException
  {
    _struct.setAttribute(3, bytesLob);
  }
}
