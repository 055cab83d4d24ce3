/*
 * Wraps a database REF to a SYS.AQ$_JMS_MESSAGE object. The driver builds instances through the
 * shared factory's create method, and callers read or replace the referenced object as an
 * AQjmsGenMessage_C through getValue and setValue.
 */
package oracle.jakarta.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleRef;
import oracle.jdbc.OracleTypes;

/*
 * Object Reference
 */
public class AQjmsGenMessage_CRef implements OracleData, OracleDataFactory
{
    final static public String _SQL_BASETYPE = "SYS.AQ$_JMS_MESSAGE";

    final static public int _SQL_TYPECODE = OracleTypes.REF;

    OracleRef _ref;

    @Override
    public Object toJDBCObject(Connection conn) throws SQLException
    {
        return _ref;
    }
    public static OracleDataFactory getFactory()
    {
        return _AQjmsGenMessage_CRefFactory;
    }

    static final AQjmsGenMessage_CRef _AQjmsGenMessage_CRefFactory =
    new AQjmsGenMessage_CRef();

    @Override
    public OracleData create(Object datum, int sqlType) throws SQLException
    {
        if (datum == null)
            return null;

        AQjmsGenMessage_CRef r = new AQjmsGenMessage_CRef();
        // The datum must be an OracleRef; any other type fails the cast.
        r._ref = (OracleRef) datum;
        return r;
    }

    public AQjmsGenMessage_C getValue() throws SQLException
    {
        // The referenced object is fetched from the REF and converted by the AQjmsGenMessage_C
        // factory, whose create method ignores the sqlType argument passed here.
        return (AQjmsGenMessage_C)
        AQjmsGenMessage_C.getFactory().create(_ref.getObject(), OracleTypes.REF);
    }

    public void setValue(AQjmsGenMessage_C c) throws SQLException
    {
        _ref.setObject(c);
    }
}
