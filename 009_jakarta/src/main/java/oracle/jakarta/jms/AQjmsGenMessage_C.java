/*
 * Maps the database object type SYS.AQ$_JMS_MESSAGE to Java and back, keeping its nine attributes
 * in one OracleDataMutableStruct indexed 0 to 8. The JDBC driver builds instances through the
 * shared factory's create method, which either wraps an incoming OracleStruct or shares another
 * wrapper's struct. toJDBCObject turns the values from the getters back into a database struct, in
 * attribute order. Each getter and setter touches one fixed index, so _sqlType, _factory, the
 * accessors and toJDBCObject must all keep the same index order.
 */
package oracle.jakarta.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

/**
 * Struct wrapper AQjmsGenMessage_C for the user object type
 *  AQ$_JMS_MESSAGE
 */
public class AQjmsGenMessage_C implements OracleData, OracleDataFactory, ObjectData
{
 @Override
public Object toJDBCObject(Connection conn) throws SQLException
 {
 // Array positions must follow the database type's attribute order, so changing one index here
 // means changing the matching accessor and the _sqlType entry too.
 Object attribs[] = new Object[9];
 attribs[0] = getHeader();
 attribs[1] = getSenderid();
 attribs[2] = getMessageType();
 attribs[3] = getTextLen();
 attribs[4] = getBytesLen();
 attribs[5] = getTextVc();
 attribs[6] = getBytesRaw();
 attribs[7] = getTextLob();
 attribs[8] = getBytesLob();
 return conn.createStruct(_SQL_NAME, attribs);
 }

 public static OracleDataFactory getFactory()
 {
  return _AQjmsGenMessage_CFactory;
 }


 /**
  * Shared instance that callers use only as a factory through getFactory; its own struct stays
  * empty.
  */
 static final AQjmsGenMessage_C _AQjmsGenMessage_CFactory;


 public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE";
 public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

 OracleDataMutableStruct _struct;

 /**
  * One type code per attribute, in index order; it is passed with _factory to every
  * OracleDataMutableStruct this class builds.
  */
 static int[] _sqlType =  { 2002,12,4,4,4,12,-2,2005,2004 };
 /**
  * Only slot 0 gets a factory, so the header attribute is built as an AQjmsMessageHeaderExt; the
  * other eight slots stay null.
  */
 static OracleDataFactory[] _factory = new OracleDataFactory[9];
 static
 {
   _factory[0] = AQjmsMessageHeaderExt.getFactory();
   // created only after the type and factory tables are set up
   _AQjmsGenMessage_CFactory = new AQjmsGenMessage_C();
 }

 @Override
public OracleData create(Object datum, int sqlType) throws SQLException
 {
  // A null datum yields null rather than an empty wrapper.
  if(datum == null)
   return null;
 AQjmsGenMessage_C o = new AQjmsGenMessage_C();

 // Another wrapper's struct object is shared, not copied, so setter calls made later on either
 // object change both.
 if(datum instanceof AQjmsGenMessage_C) o.shallowCopy((AQjmsGenMessage_C) datum);
 else
 o._struct = new OracleDataMutableStruct((OracleStruct) datum, _sqlType, _factory);

 return o;
 }

 public AQjmsGenMessage_C()
 {
 // All nine attributes start as null until the setters fill them.
 _struct = new OracleDataMutableStruct(new Object[9], _sqlType, _factory);

 }

 void shallowCopy(AQjmsGenMessage_C other) throws SQLException
 {

 _struct = other._struct;

 }

 public AQjmsMessageHeaderExt getHeader() throws SQLException { return (AQjmsMessageHeaderExt) this._struct.getAttribute(0); }

 public void setHeader(AQjmsMessageHeaderExt header) throws SQLException { this._struct.setAttribute(0, header); }

 public String getSenderid() throws SQLException { return (String) this._struct.getAttribute(1); }

 public void setSenderid(String senderid) throws SQLException { this._struct.setAttribute(1, senderid); }

public Integer getMessageType() throws SQLException {
     java.lang.Object msgType = this._struct.getAttribute(2);
 Integer messageType = null;
     // Numeric attributes read from the database may arrive as BigDecimal; intValue drops any
     // fraction, so a BigDecimal 7 becomes Integer 7. A null attribute fails the instanceof test
     // and comes back as null through the cast.
     if (msgType instanceof java.math.BigDecimal)
     {
         messageType = Integer.valueOf(((java.math.BigDecimal) msgType).intValue());
     }
     else
     {
         messageType = ((Integer) msgType);
     }
 return messageType;
 }

public void setMessageType(Integer messageType) throws SQLException { this._struct.setAttribute(2, messageType); }

 public Integer getTextLen() throws SQLException {
     java.lang.Object textLen = this._struct.getAttribute(3);
 Integer textLength = null;
     // Same BigDecimal-to-Integer conversion as getMessageType; an unset length stays null.
     if (textLen instanceof java.math.BigDecimal)
     { textLength = Integer.valueOf(((java.math.BigDecimal) textLen).intValue());
     }
     else
     {
         textLength = ((Integer) textLen);
     }
 return textLength;
 }

 public void setTextLen(Integer textLen) throws SQLException { this._struct.setAttribute(3, textLen); }

 public Integer getBytesLen() throws SQLException {
     java.lang.Object byteLen = this._struct.getAttribute(4);
 Integer byteLength = null;
     // Same conversion again; any other non-Integer type fails the cast with a ClassCastException.
     if (byteLen instanceof java.math.BigDecimal)
     { byteLength = Integer.valueOf(((java.math.BigDecimal) byteLen).intValue());
     }
     else
     {
         byteLength = ((Integer) byteLen);
     }
 return byteLength;
 }

 public void setBytesLen(Integer bytesLen) throws SQLException { this._struct.setAttribute(4, bytesLen); }

 public String getTextVc() throws SQLException { return (String) this._struct.getAttribute(5); }

 public void setTextVc(String textVc) throws SQLException { this._struct.setAttribute(5, textVc); }

 public byte[] getBytesRaw() throws SQLException { return (byte[]) this._struct.getAttribute(6); }

 public void setBytesRaw(byte[] bytesRaw) throws SQLException { this._struct.setAttribute(6, bytesRaw); }

 /**
  * The two LOB attributes use the Oracle-attribute accessors, so they are returned and stored as
  * OracleClob and OracleBlob values.
  */
 public OracleClob getTextLob() throws SQLException { return (OracleClob) this._struct.getOracleAttribute(7); }

 public void setTextLob(OracleClob textLob) throws SQLException { this._struct.setOracleAttribute(7, textLob); }

  public OracleBlob getBytesLob() throws SQLException { return (OracleBlob) this._struct.getOracleAttribute(8); }

 public void setBytesLob(OracleBlob bytesLob) throws SQLException { this._struct.setOracleAttribute(8, bytesLob); }
}
