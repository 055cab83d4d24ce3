/*
 * Maps the SQL object type SYS.AQ$_JMS_TEXT_MESSAGE to Java through four positional attributes:
 * header, text length, short text, and CLOB text. All of them live in one mutable struct. When
 * reading, the shared factory's create wraps a database struct, and the getters convert each slot.
 * When writing, toJDBCObject gathers the getters' values into a new struct under the type name.
 */
package oracle.jakarta.jms;

public class AQjmsTextMessage_C 
 implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory, 
           oracle.jdbc.internal.ObjectData
{
	/* constructor */
	public AQjmsTextMessage_C()
	{
	}
	public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGE";
	public static final int _SQL_TYPECODE = 2002;

	/**
	 * JDBC type codes per attribute slot, in java.sql.Types terms: STRUCT, INTEGER, VARCHAR, CLOB.
	 */
	static int[] _sqlType = { 
		2002, 
		4, 
		12, 
		2005 };
	static oracle.jdbc.OracleDataFactory[] _factory = new oracle.jdbc.OracleDataFactory[4];
	static
	{
		// Only slot 0 holds a nested object type, so it alone needs a factory. The other entries
		// stay null.
		_factory[0] = AQjmsMessageHeaderExt.getFactory();
	};

  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsTextMessage_CFactory;
  }

  /* variable */
  oracle.jpub.runtime.OracleDataMutableStruct _struct =
      new oracle.jpub.runtime.OracleDataMutableStruct(new Object[4], _sqlType, _factory);

  /* method */
  @Override
  public Object toJDBCObject(java.sql.Connection conn) throws java.sql.SQLException
  {
    Object[] attributes = new Object[4];
    attributes[0] = (Object) getHeader();
    attributes[1] = (Object) getTextLen();
    attributes[2] = (Object) getTextVc();
    attributes[3] = (Object) getTextLob();
    return conn.createStruct(_SQL_NAME, attributes);
  }

  /* factory method */
  @Override
  public oracle.jdbc.OracleData create(Object d, int sqlType) throws java.sql.SQLException
  {
    if (d == null) return null;
    AQjmsTextMessage_C o = new AQjmsTextMessage_C();
    if (d instanceof AQjmsTextMessage_C)
    {
      // Shares the source's struct instead of copying it, so later setters on either object affect
      // both.
      o.shallowCopy((AQjmsTextMessage_C) d);
    }
    else
    {
      o._struct = new oracle.jpub.runtime.OracleDataMutableStruct((oracle.jdbc.OracleStruct) d, _sqlType, _factory);
    }
    return o;
  }

  /* copy constructor */
  void shallowCopy(AQjmsTextMessage_C d) throws java.sql.SQLException
  {
    _struct = d._struct;
  }

  /* get/set methods */
  public AQjmsMessageHeaderExt getHeader() throws java.sql.SQLException
  {
    return (AQjmsMessageHeaderExt) (_struct.getAttribute(0));
  }

  public void setHeader(AQjmsMessageHeaderExt header) throws java.sql.SQLException
  {
    _struct.setAttribute(0, header);
  }

  public Integer getTextLen() throws java.sql.SQLException
  {
    Object o = _struct.getAttribute(1);
    Integer i = null;
    // A numeric attribute read from the database may arrive as BigDecimal. intValue drops any
    // fraction and can wrap values beyond the int range.
    if(o instanceof java.math.BigDecimal)
      i = ((java.math.BigDecimal)o).intValue();
    else
      i = (Integer) o;
   
    return i;
  }

  public void setTextLen(Integer textLen) throws java.sql.SQLException
  {
    _struct.setAttribute(1, textLen);
  }

  public String getTextVc() throws java.sql.SQLException
  {
    return (String) (_struct.getAttribute(2));
  }

  public void setTextVc(String textVc) throws java.sql.SQLException
  {
    _struct.setAttribute(2, textVc);
  }

  public oracle.jdbc.OracleClob getTextLob() throws java.sql.SQLException
  {
    return (oracle.jdbc.OracleClob) (_struct.getAttribute(3));
  }

  public void setTextLob(oracle.jdbc.OracleClob textLob) throws java.sql.SQLException
  {
    _struct.setAttribute(3, textLob);
  }

  /**
   * Shared instance returned by getFactory. Its only job is to call create.
   */
  static final AQjmsTextMessage_C _AQjmsTextMessage_CFactory = new AQjmsTextMessage_C();
}
