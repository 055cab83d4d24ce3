/*
 * Maps the collection type SYS.AQ$_JMS_TEXT_MESSAGES to Java as an array of AQjmsTextMessage_C
 * elements held in one mutable array. The shared factory's create wraps an array read from the
 * database. toJDBCObject converts it back under the collection's SQL name for binding. Each
 * element is built with AQjmsTextMessage_C's factory, so it maps its own struct.
 */
package oracle.jakarta.jms;

public class AQjmsTextMessages_C 
  implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
	/* constructor */
	public AQjmsTextMessages_C()
	{
		// A null element array gives an empty wrapper, as used by the shared factory instance and
		// by create before it swaps in a real array.
		this((AQjmsTextMessage_C[])null);
	}

	public AQjmsTextMessages_C(AQjmsTextMessage_C[] elements)
	{
	  // 2002 is the JDBC STRUCT code, marking each element as an object type.
	  _array = new oracle.jpub.runtime.OracleDataMutableArray(2002, elements, AQjmsTextMessage_C.getFactory());
	}
	public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGES";
	public static final int _SQL_TYPECODE = 2003;

  oracle.jpub.runtime.OracleDataMutableArray _array;

  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsTextMessages_CFactory;
  }

  /* array mapping methods */
  @Override
  public Object toJDBCObject(java.sql.Connection conn) throws java.sql.SQLException
  {
    return (Object) _array.toJDBCObject(conn, _SQL_NAME);
  }

  @Override
  public oracle.jdbc.OracleData create(Object d, int sqlType) throws java.sql.SQLException
  {
    if (d == null) return null;
    AQjmsTextMessages_C a = new AQjmsTextMessages_C();
    // Replaces the empty array from the no-argument constructor with one backed by the driver's
    // array.
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(2002, (oracle.jdbc.OracleArray) d, AQjmsTextMessage_C.getFactory());
    return a;
  }

  public int length() throws java.sql.SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws java.sql.SQLException
  {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws java.sql.SQLException
  {
    return _array.getBaseTypeName();
  }

  public AQjmsTextMessage_C[] getArray() throws java.sql.SQLException
  {
    return (AQjmsTextMessage_C[]) _array.getObjectArray(new AQjmsTextMessage_C[_array.length()]);
  }

  public void setArray(AQjmsTextMessage_C[] a) throws java.sql.SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsTextMessage_C[] getArray(long index, int count) throws java.sql.SQLException
  {
    // The result array is sized by sliceLength, which may be shorter than count when the range
    // runs past the end.
    return (AQjmsTextMessage_C[]) _array.getObjectArray(index, new AQjmsTextMessage_C[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsTextMessage_C[] a, long index) throws java.sql.SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsTextMessage_C getElement(long index) throws java.sql.SQLException
  {
    return (AQjmsTextMessage_C) _array.getObjectElement(index);
  }

  public void setElement(AQjmsTextMessage_C a, long index) throws java.sql.SQLException
  {
    _array.setObjectElement(a, index);
  }

  private static final AQjmsTextMessages_C _AQjmsTextMessages_CFactory = new AQjmsTextMessages_C();
}
