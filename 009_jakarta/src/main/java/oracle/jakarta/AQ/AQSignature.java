/*
 * Maps the SQL object type SYS.AQ$_SIG_PROP to Java as a six-attribute mutable struct with
 * byte-array attributes at positions 0 and 5 and string attributes at positions 1 to 4. The shared
 * static instance acts as the factory: create wraps a JDBC struct or another AQSignature, and
 * toJDBCObject converts back using the SQL name.
 */
package oracle.jakarta.AQ;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQSignature implements OracleData, OracleDataFactory, ObjectData
{
  OracleDataMutableStruct _struct;
  /**
   * JDBC type codes by position: -2 (BINARY) at 0 and 5, 12 (VARCHAR) at 1 to 4; these must match
   * the casts in the getters.
   */
  static int[] _sqlType =  { -2,12,12,12,12,-2 };
  /**
   * One entry per attribute; no shown code assigns them.
   */
  static OracleDataFactory[] _factory = new OracleDataFactory[6];
  final static AQSignature _AQSignatureFactory = new AQSignature();

  public static OracleDataFactory getFactory()
  {
    return _AQSignatureFactory;
  }

  public Object toJDBCObject(Connection c) throws SQLException
  {
    return _struct.toJDBCObject(c,_SQL_NAME);
  }

  public OracleData create(Object d, int sqlType) throws java.sql.SQLException
  { 
    // A null input yields null rather than an empty wrapper.
    if (d == null) return null;
    AQSignature o = new AQSignature();
    // An existing AQSignature hands over its struct reference, so both wrappers then see the same
    // attribute changes; any other input must be an OracleStruct or the cast fails.
    if(d instanceof AQSignature) o.shallowCopy((AQSignature)d);
    else o._struct = new OracleDataMutableStruct((OracleStruct)d, _sqlType, _factory);
    return (OracleData)o;
  }
  
  void shallowCopy(AQSignature s) throws SQLException {
      _struct = s._struct;
  }
  
  public AQSignature()
  {
    // Backs a new instance with a six-slot array and the shared type and factory tables.
    _struct = new OracleDataMutableStruct(new Object[6], _sqlType, _factory);
  }

  static final public String _SQL_NAME = "SYS.AQ$_SIG_PROP";
  static final public int _SQL_TYPECODE = OracleTypes.STRUCT;

  public byte[] getSignature() throws SQLException
  {
    return (byte[])_struct.getAttribute(0);
  }

  public void setSignature(byte[] signature) throws SQLException
  {
    _struct.setAttribute(0,signature);
  }

  public String getCanalgo() throws SQLException
  {
    return (String)_struct.getAttribute(1);
  }

  public void setCanalgo(String canalgo) throws SQLException
  {
    _struct.setAttribute(1,canalgo);
  }

  public String getDigalgo() throws SQLException
  {
    return (String)_struct.getAttribute(2);
  }

  public void setDigalgo(String digalgo) throws SQLException
  {
    _struct.setAttribute(2,digalgo);
  }

  public String getSigalgo() throws SQLException
  {
    return (String)_struct.getAttribute(3);
  }

  public void setSigalgo(String sigalgo) throws SQLException
  {
    _struct.setAttribute(3,sigalgo);
  }

  public String getCertificate() throws SQLException
  {
    return (String)_struct.getAttribute(4);
  }

  public void setCertificate(String certificate) throws SQLException
  {
    _struct.setAttribute(4,certificate);
  }

  public byte[] getDigval() throws SQLException
  {
    return (byte[])_struct.getAttribute(5);
  }

  public void setDigval(byte[] digval) throws SQLException
  {
    _struct.setAttribute(5,digval);
  }

}
