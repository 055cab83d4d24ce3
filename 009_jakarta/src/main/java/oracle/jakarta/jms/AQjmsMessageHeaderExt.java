/*
 * Maps the database object type SYS.AQ$_JMS_HEADER to a Java object through the Oracle JDBC
 * custom-data interfaces. The shared static instance serves as the factory. The driver calls its
 * create method with an OracleStruct, which is wrapped in an OracleDataMutableStruct built from
 * the per-slot type table and sub-factories, and toJDBCObject turns it back into a driver value
 * for binding. Each getter and setter reads or writes one attribute at a fixed position from 0 to
 * 6, so these indexes must follow the attribute order of the database type. The nested agent and
 * property-list attributes are converted by the factories registered in the static block.
 */
package oracle.jakarta.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

/** 
 ** AQjmsMessageHeaderExt class is an object type that represents 
 ** the header of a JMS message (SYS.AQ$_JMS_HEADER). 
 ** The attributes of an AQjmsMessageHeaderExt include:
 **   replyto   The destination for replies to this message.
 **   type      Message type.
 **   userid    Message owner.
 **   appid     Application id.
 **   groupid   Group id.
 **   groupseq  Group sequence.
 **   properties Header properties.
 **/


public class AQjmsMessageHeaderExt implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory, oracle.jdbc.internal.ObjectData
{
  /**
   * Type name handed to toJDBCObject so the driver builds a struct of this database type.
   */
  public static final String _SQL_NAME = "SYS.AQ$_JMS_HEADER";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  /**
   * JDBC type codes for the seven attributes in attribute order, shared by every instance and by
   * create.
   */
  static int[] _sqlType =  { 2002, 12, 12, 12, 12, 4, 2003, };
  /**
   * Sub-factories per attribute slot; only slots 0 and 6 are filled, by the static block, so
   * replyto and properties come back as AQjmsAgent and AQjmsPropertyList.
   */
  static oracle.jdbc.OracleDataFactory[] _factory =  new oracle.jdbc.OracleDataFactory[7];

  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtFactory;
  }
  /**
   * Holds the attribute values; shallowCopy makes two headers share this same object.
   */
  oracle.jpub.runtime.OracleDataMutableStruct _struct;
  

  public Object toJDBCObject(Connection conn) throws SQLException {
     return _struct.toJDBCObject( conn, _SQL_NAME);
  }
  
  public oracle.jdbc.OracleData create(Object data, int sqlType) throws SQLException
  {
    // A null driver value gives null rather than an empty header.
    if (data == null) return null;
    AQjmsMessageHeaderExt hdr = new AQjmsMessageHeaderExt();
    // Wraps the fetched struct with the same type table and factories the constructor uses, so the
    // getters see converted nested objects.
    hdr._struct = new oracle.jpub.runtime.OracleDataMutableStruct((oracle.jdbc.OracleStruct)data, _sqlType, _factory);
    return hdr;
  }
  
  /**
   * The factory instance gets a seven-slot struct of its own from the no-arg constructor, but
   * create never touches it and always returns a new header.
   */
  static final AQjmsMessageHeaderExt _AQjmsMessageHeaderExtFactory = new AQjmsMessageHeaderExt();
  
  /**
   * Runs after the factory instance above is constructed, but that instance refers to the same
   * _factory array, so it still sees these entries.
   */
  static
  {
    _factory[0] = oracle.jakarta.jms.AQjmsAgent.getFactory();
    _factory[6] = oracle.jakarta.jms.AQjmsPropertyList.getFactory();
  }
  public AQjmsMessageHeaderExt()
  {
      // Starts with seven null attributes, one for each entry in the type table.
      _struct = new oracle.jpub.runtime.OracleDataMutableStruct(new Object[7], _sqlType, _factory);
  }
  
  /**
   * Shares the struct rather than copying it, so a setAttribute call through either header is
   * visible through the other.
   */
  void shallowCopy( AQjmsMessageHeaderExt d) throws SQLException {
    _struct = d._struct;
  }
  public oracle.jakarta.jms.AQjmsAgent getReplyto() throws SQLException
  {
      oracle.jakarta.jms.AQjmsAgent agt = null;
      // Any NullPointerException raised while reading slot 0 is turned into a null result.
      try {
	 agt = (oracle.jakarta.jms.AQjmsAgent)_struct.getAttribute(0);
      }
      catch (NullPointerException nex) {
	 agt = null;
      }

      return agt;
   }
  public void setReplyto(oracle.jakarta.jms.AQjmsAgent replyto) throws SQLException
  {
      _struct.setAttribute(0, (Object) replyto);
   }
  public String getType() throws SQLException
  {
      String str = null;
      try {
	 str = (String)_struct.getAttribute(1);
      }
      catch (NullPointerException nex) {
	 str = null;
      }

      return str;
   }
  public void setType(String type) throws SQLException
  {
      _struct.setAttribute(1, (Object) type);
   }
  public String getUserid() throws SQLException
  {
      String str = null;
      try {
	 str = (String)_struct.getAttribute(2);
      }
      catch (NullPointerException nex) {
	 str = null;
      }

      return str;
   }
  public void setUserid(String userid) throws SQLException
  {
      _struct.setAttribute(2, (Object) userid);
   }
  public String getAppid() throws SQLException
  {
      String str = null;
      try {
	 str = (String)_struct.getAttribute(3);
      }
      catch (NullPointerException nex) {
	 str = null;
      }

      return str;
   }
  public void setAppid(String appid) throws SQLException
  {
      _struct.setAttribute(3, (Object) appid);
   }
  public String getGroupid() throws SQLException
  {
      String str = null;
      try {
	 str =  (String)_struct.getAttribute(4);
      }
      catch (NullPointerException nex) {
	 str = null;
      }

      return  str;
  }
  public void setGroupid(String groupid) throws SQLException
  {
      _struct.setAttribute(4, groupid);
   }
  public Integer getGroupseq() throws SQLException
  {
      // Unlike the string getters, this one does not catch NullPointerException.
      Object gSeq = _struct.getAttribute(5);
      Integer gseq = null;

      // The number may come back as BigDecimal and is narrowed with intValue, so 12 gives Integer
      // 12 and 12.9 gives 12.
      if (gSeq instanceof BigDecimal)
	 gseq = new Integer(((BigDecimal)gSeq).intValue());
      else
	 gseq = (Integer) gSeq;

      return  gseq;
  }
  public void setGroupseq(Integer groupseq) throws SQLException
  {
      _struct.setAttribute(5, groupseq);
   }
  public AQjmsPropertyList getProperties() throws SQLException
  {
      AQjmsPropertyList plist = null;

      try {
	 plist =  (AQjmsPropertyList)_struct.getAttribute(6);
      }
      catch (NullPointerException nex) {
	 plist = null;
      }
      return  plist;
   }
  public void setProperties(AQjmsPropertyList properties) throws SQLException
  {
      _struct.setAttribute(6, (Object) properties);
   }
}
