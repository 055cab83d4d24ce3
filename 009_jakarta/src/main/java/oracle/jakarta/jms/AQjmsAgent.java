/*
 * Stores the three agent attributes in an OracleDataMutableStruct indexed 0 name, 1 address and 2
 * protocol, which converts to and from the database's SYS.AQ$_AGENT struct. The static instance
 * returned by getFactory lets the driver build agents from fetched structs through create.
 * toJDBCObject turns an agent back into a struct for binding.
 */
package oracle.jakarta.jms;

import jakarta.jms.Destination;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jpub.runtime.OracleDataMutableStruct;

/**
 * An AQ agent (SYS.AQ$_AGENT: name, address, protocol) as a JMS destination: the sender of a
 * message, a reply-to agent or a recipient of a topic message.
 */
public class AQjmsAgent implements OracleData, OracleDataFactory, Destination
{
  public static final String _SQL_NAME = "SYS.AQ$_AGENT";

  // NAME and ADDRESS are VARCHAR2, PROTOCOL is a NUMBER
  static int[] _sqlType = { 12, 12, 2 };
  /**
   * All entries stay null, as none of the three attributes is an object type needing a nested
   * factory.
   */
  static OracleDataFactory[] _factory = new OracleDataFactory[3];
  static final AQjmsAgent _AQjmsAgentFactory = new AQjmsAgent();

  OracleDataMutableStruct _struct;

  public static OracleDataFactory getFactory()
  {
    return _AQjmsAgentFactory;
  }

  public AQjmsAgent()
  {
    _struct = new OracleDataMutableStruct(new Object[3], _sqlType, _factory);
  }

  public AQjmsAgent(String name, String address, int protocol) throws SQLException
  {
    this();
    setName(name);
    setAddress(address);
    setProtocol(protocol);
  }

  public Object toJDBCObject(Connection c) throws SQLException
  {
    return _struct.toJDBCObject(c, _SQL_NAME);
  }

  public OracleData create(Object d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    AQjmsAgent o = new AQjmsAgent();
    // An AQjmsAgent argument shares its struct rather than copying it, so later setters on either
    // object change both.
    if (d instanceof AQjmsAgent)
      o._struct = ((AQjmsAgent)d)._struct;
    else
      o._struct = new OracleDataMutableStruct((OracleStruct)d, _sqlType, _factory);
    return o;
  }

  public String getName() throws SQLException
  {
    return (String)_struct.getAttribute(0);
  }

  public void setName(String name) throws SQLException
  {
    _struct.setAttribute(0, name);
  }

  public String getAddress() throws SQLException
  {
    return (String)_struct.getAttribute(1);
  }

  public void setAddress(String address) throws SQLException
  {
    _struct.setAttribute(1, address);
  }

  public int getProtocol() throws SQLException
  {
    Object p = _struct.getAttribute(2);
    // The protocol is stored as a BigDecimal but read through Number, and an unset protocol reads
    // as 0.
    return (p == null) ? 0 : ((Number)p).intValue();
  }

  public void setProtocol(int protocol) throws SQLException
  {
    _struct.setAttribute(2, BigDecimal.valueOf(protocol));
  }

  public String toString()
  {
    try
    {
      return "[AQjmsAgent] name: " + getName() + " address: " + getAddress()
        + " protocol: " + getProtocol();
    }
    catch (SQLException ex)
    {
      // toString cannot throw SQLException, so a failed attribute read is shown in the text
      // instead.
      return "[AQjmsAgent] " + ex;
    }
  }
}
