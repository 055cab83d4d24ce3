/*
 * Declares a JMS message carrying a JSON payload, set from a datum, text or JSON value, and read
 * back as datum or string.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.sql.SQLException;

import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonValue;

public interface JsonMessage extends Message {
    void setJsonPayload(OracleJsonDatum jsonPayload) throws JMSException;
    void setJsonPayload(String jsonPayload) throws JMSException;
    void setJsonPayload(OracleJsonValue jsonPayload) throws JMSException;

    OracleJsonDatum getJsonPayload() throws JMSException;
    /**
     * Unlike the other getters, this may also throw SQLException.
     */
    String getJsonString() throws JMSException, SQLException;
}
