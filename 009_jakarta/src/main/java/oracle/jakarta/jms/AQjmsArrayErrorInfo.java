/*
 * Maps a database object type with three attributes, named by _SQL_NAME, to a Java object for
 * Oracle JDBC custom type mapping. Every value lives in a mutable struct wrapper, and the getters
 * and setters read and write its attributes by the fixed indexes 0, 1 and 2. A static instance
 * built without a struct serves only as the factory that JDBC calls to wrap a fetched struct.
 * toJDBCObject turns the wrapper back into a database struct for binding.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsArrayErrorInfo implements oracle.jdbc.OracleData,
                                         oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERROR_INFO";
  public static final int    _SQL_TYPECODE = oracle.jdbc.OracleTypes.STRUCT;
  
  protected OracleDataMutableStruct _struct;

  /**
   * Holds one type code per attribute, indexed the same way as the accessors, so its length must
   * stay equal to the attribute count of three.
   */
  private static int[] _sqlType =  { 4, 4, 12 };
  /**
   * No slot is ever filled here, so each attribute is treated as a plain value rather than a
   * nested custom type.
   */
  private static oracle.jdbc.OracleDataFactory[] _factory =
    new oracle.jdbc.OracleDataFactory[3];
  /**
   * Built with init false, so it has no struct: it is only for use as a factory, and its accessors
   * must not be called.
   */
  protected static final AQjmsArrayErrorInfo _AQjmsArrayErrorInfoFactory = new AQjmsArrayErrorInfo(false);

  /**
   * Returns factory associated with this class
   */
  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsArrayErrorInfoFactory;
  }

  protected AQjmsArrayErrorInfo(boolean init)
  {
    // With init true the struct starts with three null attributes, ready for the setters to fill.
    if (init)
    {
      Object[] attrs = new Object[3];
      _struct =
        new OracleDataMutableStruct(attrs, _sqlType, _factory);
    }
    else
    {
      _struct = null;
    }
  }

  public AQjmsArrayErrorInfo()
  {
    this(true);
  }

  /**
   * Create an instance of AQjmsArrayErrorInfo from its attributes
   */
  public AQjmsArrayErrorInfo(java.lang.Integer errorPosition, java.lang.Integer errorNo, String errorMsg)
                       throws java.sql.SQLException
  {
    // The setters can run only after this(true) has created the struct they write into.
    this(true);
    setErrorPosition(errorPosition);
    setErrorNo(errorNo);
    setErrorMsg(errorMsg);
  }

  /**
   * Convert a Object type to a JDBC Java representation
   */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _struct.toJDBCObject(conn, _SQL_NAME);
  }

  /**
   * Create an instance from a JDBC Java representation
   */
  public oracle.jdbc.OracleData create(Object obj, int sqlType)
                                throws java.sql.SQLException
  {
    return create(null, obj, sqlType);
  }

  /**
   * Sets a JDBC Java representation to an instance
   */
  protected oracle.jdbc.OracleData create(AQjmsArrayErrorInfo o, Object obj,
                                        int sqlType)
                                   throws java.sql.SQLException
  {
    // A SQL NULL maps to a Java null rather than to an object with empty attributes.
    if (obj == null) return null;
    // With no target given, a fresh struct-less instance is made, and its struct is then replaced
    // by one wrapping obj; obj must be an OracleStruct, or the cast throws a ClassCastException.
    if (o == null) o = new AQjmsArrayErrorInfo(false);
    o._struct =
      new OracleDataMutableStruct((oracle.jdbc.OracleStruct)obj, _sqlType,
                                     _factory);
    return o;
  }

  /**
   * Methods to get and set the values of each attribute.
   */
  public java.lang.Integer getErrorPosition() throws java.sql.SQLException
  {
    return (java.lang.Integer)_struct.getAttribute(0);
  }

  public void setErrorPosition(java.lang.Integer arg) throws java.sql.SQLException
  {
    _struct.setAttribute(0, arg);
  }

  public java.lang.Integer getErrorNo() throws java.sql.SQLException
  {
    return (java.lang.Integer)_struct.getAttribute(1);
  }

  public void setErrorNo(java.lang.Integer arg) throws java.sql.SQLException
  {
    _struct.setAttribute(1, arg);
  }

  public String getErrorMsg() throws java.sql.SQLException
  {
    return (String)_struct.getAttribute(2);
  }

  public void setErrorMsg(String arg) throws java.sql.SQLException
  {
    _struct.setAttribute(2, arg);
  }

}
