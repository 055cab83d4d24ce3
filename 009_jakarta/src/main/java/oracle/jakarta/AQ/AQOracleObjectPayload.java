/*
 * Wraps the data of an object-type message in one of five forms: OracleStruct, SQLData,
 * CustomDatum, ORAData or OracleData. Each form has its own field, and every constructor and every
 * successful setPayloadData call leaves at most one field non-null, so the stored form is found by
 * testing which field is set. The package-private getters hand back a typed field directly, while
 * getPayloadData returns whichever one is set as a plain Object.
 */
package oracle.jakarta.AQ;

import java.sql.SQLData;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleStruct;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public class AQOracleObjectPayload implements AQObjectPayload
{
    private OracleStruct                obj_str_data;
    private SQLData                     obj_sql_data;
    private CustomDatum                 obj_cust_data;
    private ORAData                     obj_ora_data;
    private OracleData                  obj_oracle_data;

    public AQOracleObjectPayload(OracleStruct object_data)
    {
        obj_str_data = object_data;
        obj_sql_data = null;
        obj_cust_data = null;
        obj_ora_data = null;
        obj_oracle_data = null;
    }
    public AQOracleObjectPayload(SQLData object_data)
    {
        obj_str_data = null;
        obj_sql_data = object_data;
        obj_cust_data = null;
        obj_ora_data = null;
        obj_oracle_data = null;
    }
    public AQOracleObjectPayload(CustomDatum object_data)
    {
        obj_str_data = null;
        obj_sql_data = null;
        obj_cust_data = object_data;
        obj_ora_data = null;
        obj_oracle_data = null;
    }
    public AQOracleObjectPayload(ORAData object_data)
    {
        obj_str_data = null;
        obj_sql_data = null;
        obj_cust_data = null;
        obj_ora_data = object_data;
        obj_oracle_data = null;
    }
    public AQOracleObjectPayload(OracleData object_data)
    {
        obj_str_data = null;
        obj_sql_data = null;
        obj_cust_data = null;
        obj_ora_data = null;
        obj_oracle_data = object_data;
    }
    /**
     * All five fields stay null, so getPayloadData returns null until setPayloadData succeeds.
     */
    public AQOracleObjectPayload()
    {
        obj_str_data = null;
        obj_sql_data = null;
        obj_cust_data = null;
        obj_ora_data = null;
        obj_oracle_data = null;
    }

    /** Set payload data
     * @param  object_data  An object of type oracle.sql.CustomDatum
     *                      or oracle.sql.ORAData or java.sql.SQLData or
     *                      oracle.jdbc.OracleStruct or oracle.jdbc.OracleData
     */
    public void setPayloadData(Object object_data) throws AQException
    {
        Class   cl = null;

        // Check if the object is NULL
        if (object_data == null)
            AQUtil.throwAQEx(104);

        // Types are tested in a fixed order, CustomDatum, ORAData, OracleData, SQLData and then
        // OracleStruct, and the first match wins; an object implementing both CustomDatum and
        // ORAData is stored as CustomDatum with obj_ora_data left null.
        try
        {
            cl = Class.forName("oracle.sql.CustomDatum");
        }
        catch (Exception ex)
        {
            // No such class defn
            AQUtil.throwAQEx(109);
        }
        if (cl.isInstance(object_data))
        {
            AQOracleDebug.trace(AQOracleDebug.AQ_ORA_TR5,
                "AQOracleObjectPayload.setPayloadData", "CustomDatum");
            // Storing the match and nulling the other four keeps at most one field set even when
            // the payload already held a different form; the return skips the later checks.
            obj_cust_data = (CustomDatum) object_data;
            obj_ora_data = null;
            obj_str_data = null;
            obj_sql_data = null;
            obj_oracle_data = null;
            return;
        }

        try
        {
            cl = Class.forName("oracle.sql.ORAData");
        }
        catch (Exception ex)
        {
            // No such class defn
            AQUtil.throwAQEx(109);
        }
        if (cl.isInstance(object_data))
        {
            AQOracleDebug.trace(AQOracleDebug.AQ_ORA_TR5,
                "AQOracleObjectPayload.setPayloadData", "ORAData");
            obj_ora_data = (ORAData) object_data;
            obj_cust_data = null;
            obj_str_data = null;
            obj_sql_data = null;
            obj_oracle_data = null;
            return;
        }

        try
        {
            cl = Class.forName("oracle.jdbc.OracleData");
        }
        catch (Exception ex)
        {
            // No such class defn
            AQUtil.throwAQEx(109);
        }
        if (cl.isInstance(object_data))
        {
            AQOracleDebug.trace(AQOracleDebug.AQ_ORA_TR5,
                "AQOracleObjectPayload.setPayloadData", "OracleData");
            obj_oracle_data = (OracleData) object_data;
            obj_ora_data = null;
            obj_cust_data = null;
            obj_str_data = null;
            obj_sql_data = null;
            return;
        }

        try
        {
            cl = Class.forName("java.sql.SQLData");
        }
        catch (Exception ex)
        {
            // No such class defn
            AQUtil.throwAQEx(109);
        }
        if (cl.isInstance(object_data))
        {
            AQOracleDebug.trace(AQOracleDebug.AQ_ORA_TR5,
                "AQOracleObjectPayload.setPayloadData", "SQLData");
            obj_sql_data = (SQLData) object_data;
            obj_ora_data = null;
            obj_cust_data = null;
            obj_str_data = null;
            obj_oracle_data = null;
            return;
        }

        // Check if the object is an OracleStruct
        try
        {
            // OracleStruct is tried last, so a struct that also implements one of the earlier
            // interfaces is stored under that interface instead.
            cl = Class.forName("oracle.jdbc.OracleStruct");
        }
        catch (Exception ex)
        {
            // No such class defn
            AQUtil.throwAQEx(109);
        }
        if (cl.isInstance(object_data))
        {
            // Unlike the other branches, this trace also appends the object's string form, so its
            // toString is called even when the message is not written.
            AQOracleDebug.trace(AQOracleDebug.AQ_ORA_TR5,
                "AQOracleObjectPayload.setPayloadData", "OracleStruct  " + object_data);
            obj_str_data = (OracleStruct) object_data;
            obj_sql_data = null;
            obj_cust_data = null;
            obj_ora_data = null;
            obj_oracle_data = null;
            return;
        }

        // throw an exception as the object passed is none of the five
        AQUtil.throwAQEx(195);
    }

    /** Get payload data
     * @return object_data    could be an object of type oracle.sql.CustomDatum
     *                        or oracle.sql.ORAData or java.sql.SQLData
     *                        or oracle.jdbc.OracleStruct or of oracle.jdbc.OracleData type
     */
    public Object getPayloadData() throws AQException
    {
        // Because at most one field is ever set, the order of these tests does not change the
        // result, even though it differs from the checking order in setPayloadData.
        if (obj_cust_data != null) return (Object) obj_cust_data;
        else if (obj_ora_data != null) return (Object) obj_ora_data;
        else if (obj_sql_data != null) return (Object) obj_sql_data;
        else if (obj_str_data != null) return (Object) obj_str_data;
        else if (obj_oracle_data != null) return (Object) obj_oracle_data;
        else return null;
    }

    /**
     * These package-private accessors return the raw field, which is null whenever the payload
     * holds a different form.
     */
    SQLData getSqlData() {return obj_sql_data;}
    CustomDatum getCustomDatum() {return obj_cust_data;}
    ORAData getORAData() {return obj_ora_data;}
    OracleStruct getStruct() {return obj_str_data;}
    OracleData getOracleData() {return obj_oracle_data;}
}
