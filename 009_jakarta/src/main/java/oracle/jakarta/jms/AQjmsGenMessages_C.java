/*
 * Maps the database collection type SYS.AQ$_JMS_MESSAGES to Java. It keeps the collection in one
 * OracleDataMutableArray whose elements are converted by the AQjmsGenMessage_C factory. The driver
 * gets instances from the shared factory's create method, which wraps an incoming OracleArray, and
 * toJDBCObject hands the collection back under its SQL type name. The other methods read or
 * replace the whole collection, a slice or a single element, all through the same _array.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.OracleDataMutableArray;

/**
 * Collection Wrapper for User Object Type
 * AQjmsGenMessages_C. It can be used as mapping type for
 * an Oracle array with base Java type AQjmsGenMessage_C.
 */
public class AQjmsGenMessages_C implements OracleData, OracleDataFactory {

	public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGES";
	public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
	OracleDataMutableArray _array;

	// factory method
	public static OracleDataFactory getOracleDataFactory() {
		return _AQjmsGenMessages_CFactory;
	}
	private static final AQjmsGenMessages_C _AQjmsGenMessages_CFactory = new AQjmsGenMessages_C();

	public AQjmsGenMessages_C() {
		// Starts with a null element array; create then replaces _array when it wraps data from
		// the database.
		this((AQjmsGenMessage_C[]) null);
	}

	public AQjmsGenMessages_C(AQjmsGenMessage_C[] bdArray) {
		_array = new OracleDataMutableArray(2002, bdArray,
				AQjmsGenMessage_C.getFactory()); // OracleTypes value is
													// used in the
													// construction

	}

	public Object toJDBCObject(Connection conn) throws SQLException {
		return _array.toJDBCObject(conn, _SQL_NAME);
	}

	public OracleData create(Object datum, int sqlType) throws SQLException {
		if (datum == null)
			return null;
		// A fresh wrapper is built and its empty array is replaced by one that wraps the incoming
		// OracleArray.
		AQjmsGenMessages_C a = new AQjmsGenMessages_C();
		a._array = new OracleDataMutableArray(2002, // OracleTypes value is
													// used in the
													// construction
				(OracleArray) datum, AQjmsGenMessage_C.getFactory());
		return a;
	}

	public int length() throws SQLException {
		return _array.length();
	}

	public int getBaseType() throws SQLException {
		return _array.getBaseType();
	}

	public String getBaseTypeName() throws SQLException {
		return _array.getBaseTypeName();
	}

	@SuppressWarnings("unused")
	public AQjmsGenMessage_C[] getArray() throws SQLException {
		// The result array is sized from length(), so a collection of three messages fills a new
		// three-slot array.
		return (AQjmsGenMessage_C[]) _array.getObjectArray(new AQjmsGenMessage_C[_array
				.length()]);
	}

	@SuppressWarnings("unused")
	public void setArray(AQjmsGenMessage_C[] a) throws SQLException {
		_array.setObjectArray(a);
	}

	@SuppressWarnings("unused")
	public AQjmsGenMessage_C[] getArray(long index, int count)
			throws SQLException {
		// The result array is sized by sliceLength for the given start index and count before the
		// elements from index onward are read into it.
		return (AQjmsGenMessage_C[]) _array.getObjectArray(index,
				new AQjmsGenMessage_C[_array.sliceLength(index, count)]);
	}

	@SuppressWarnings("unused")
	public void setArray(AQjmsGenMessage_C[] a, long index) throws SQLException {
		_array.setObjectArray(a, index);
	}

	@SuppressWarnings("unused")
	public AQjmsGenMessage_C getElement(long index) throws SQLException {
		return (AQjmsGenMessage_C) _array.getObjectElement(index);
	}

	@SuppressWarnings("unused")
	public void setElement(AQjmsGenMessage_C a, long index)
			throws SQLException {
		_array.setObjectElement(a, index);
	}

}
