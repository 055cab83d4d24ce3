/*
 * Declares a JMS message whose body is an Oracle ADT object, set through any of three Oracle data
 * types and read back as Object.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import oracle.jdbc.OracleData;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public interface AdtMessage extends Message 
{
   public void setAdtPayload(CustomDatum adt_payload)  throws JMSException;
   public void setAdtPayload(OracleData adt_payload)   throws JMSException;
   public void setAdtPayload(ORAData adt_payload)   throws JMSException;
   public Object getAdtPayload()                       throws JMSException;
}
