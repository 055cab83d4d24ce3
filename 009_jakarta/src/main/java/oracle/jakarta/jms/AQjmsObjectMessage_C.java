/*
 * Maps the database object type SYS.AQ$_JMS_OBJECT_MESSAGE to a Java object whose header, length,
 * raw bytes and BLOB are held in one OracleDataMutableStruct. The static factory instance turns
 * structs read through JDBC into instances via create. toJDBCObject rebuilds a struct from the
 * getters for writing. Accessor indexes 0 to 3 follow the order of _sqlType.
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

/** The user defined datatype - AQjmsObjectMessage_C.
 */

public class AQjmsObjectMessage_C implements OracleData, OracleDataFactory,
					     ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;
   
  /**
   * JDBC type codes for each attribute, in index order: STRUCT for the header, INTEGER for the
   * length, BINARY for the raw bytes and BLOB for the LOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004 } ;
  static OracleDataFactory[] _factory = new OracleDataFactory[4];
   
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }
  public static OracleDataFactory getFactory()
  {
    return _AQjmsObjectMessage_CFactory;
  }

  OracleDataMutableStruct _struct;
   
  public AQjmsObjectMessage_C()
  {
    _struct = new OracleDataMutableStruct(new Object[4], _sqlType, _factory);
  }

    /**
     * Builds the SQL struct for this message.
     *
     * @param conn - Active Oracle database connection
     */

    public Object toJDBCObject(Connection conn) throws SQLException
    {
	Object attribs[] = new Object[4];

	attribs[0] = getHeader();
	attribs[1] = getBytesLen();
	attribs[2] = getBytesRaw();
	attribs[3] = getBytesLob();

	return conn.createStruct(_SQL_NAME, attribs);
    }
   
  public OracleData create(Object data, int sqlType)
  throws SQLException
  {
    if (data == null) return null;
    AQjmsObjectMessage_C r = new AQjmsObjectMessage_C();
    // Another instance is not copied attribute by attribute: shallowCopy makes both objects share
    // one mutable struct, so a setter called on either one is seen by the other. Any other
    // non-null value must be an OracleStruct, or the cast throws.
    if (data instanceof AQjmsObjectMessage_C) {
	r.shallowCopy((AQjmsObjectMessage_C)data);
    } else {
	r._struct = new OracleDataMutableStruct((OracleStruct)data, _sqlType, _factory);
    }
    return r;
  }
  void shallowCopy(AQjmsObjectMessage_C data)
  throws SQLException
  {
    this._struct = data._struct;
  }
  public AQjmsMessageHeaderExt getHeader()
  throws SQLException
  {
    return (AQjmsMessageHeaderExt)_struct.getAttribute(0);
  }
   
  public void setHeader(AQjmsMessageHeaderExt header)
  throws SQLException
  {
    _struct.setAttribute(0, header);
  }
   
  public Integer getBytesLen()
  throws SQLException
  {
    Object byteLen = _struct.getAttribute(1);
    // A null attribute reaches the Integer cast and comes back as null. A BigDecimal such as 12.7
    // gives 12, because intValue drops the fraction.
    Integer bl;

    /* The length may come back as a BigDecimal or an Integer */
    if (byteLen instanceof BigDecimal)
      bl = ((BigDecimal)byteLen).intValue();
    else
      bl = (Integer)byteLen;
    return bl;
  }
   
  public void setBytesLen(Integer bytesLen)
  throws SQLException
  {
    _struct.setAttribute(1, bytesLen);
  }
   
  public byte[] getBytesRaw()
  throws SQLException
  {
    return (byte[])_struct.getAttribute(2);
  }
   
  public void setBytesRaw(byte[] bytesRaw)
  throws SQLException
  {
    _struct.setAttribute(2, bytesRaw);
  }
   
  public OracleBlob getBytesLob()
  throws SQLException
  {
    return (OracleBlob)_struct.getAttribute(3);
  }
   
  public void setBytesLob(OracleBlob bytesLob)
  throws SQLException
  {
    _struct.setAttribute(3, bytesLob);
  }

  /**
   * Declared after _sqlType, _factory and the static block because static initializers run in text
   * order and this constructor reads both arrays; declared earlier, it would be built while they
   * are still null.
   */
  static final AQjmsObjectMessage_C _AQjmsObjectMessage_CFactory = 
    new AQjmsObjectMessage_C();
}
