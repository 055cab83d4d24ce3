/*
 * Holds one queue message: a payload of a single kind fixed at construction, its message property
 * and an identifier. The kind number, 1 for object and 2 for raw, is checked by the two payload
 * constructors and again by each payload setter, so a raw message cannot be given an object
 * payload or the reverse. The message id starts null and can only be assigned from inside the
 * package through setMessageId.
 */
package oracle.jakarta.AQ;

public class AQOracleMessage implements AQMessage
{
    private byte[]                  msg_id;
    private int                     pload_type;
    private AQOracleRawPayload      r_payload;
    private AQOracleObjectPayload   o_payload;
    private AQMessageProperty       m_property;

    AQOracleMessage(int payload_type, AQOracleRawPayload raw_payload,
      AQMessageProperty property) throws AQException
    {
        // 2 is the raw payload type
        if (payload_type != 2)
            AQUtil.throwAQEx(122,
              "Payload type must be AQConstants.RAW_TYPE_PAYLOAD");
        pload_type = payload_type;
        r_payload = raw_payload;
        o_payload = null;
        m_property = property;
        msg_id = null;
    }

    AQOracleMessage(int payload_type, AQOracleObjectPayload obj_payload,
      AQMessageProperty property) throws AQException
    {
        // 1 is the object payload type
        if (payload_type != 1)
            AQUtil.throwAQEx(122,
              "Payload type must be AQConstants.OBJECT_TYPE_PAYLOAD");
        pload_type = payload_type;
        o_payload = obj_payload;
        r_payload = null;
        m_property = property;
        msg_id = null;
    }

    /**
     * Builds an empty message of either kind, leaving payload and property null to be filled in
     * later through the setters.
     */
    AQOracleMessage(int payload_type) throws AQException
    {
        if ((payload_type != 1) &&
            (payload_type != 2))
            // Invalid payload type
            AQUtil.throwAQEx(129);
        pload_type = payload_type;
        o_payload = null;
        r_payload = null;
        m_property = null;
        msg_id = null;
    }

    public byte[] getMessageId() throws AQException
    {
        return msg_id;
    }

    /**
     * Package-private, so code outside the package can read the id but not assign it.
     */
    void setMessageId(byte[] message_id) throws AQException
    {
        msg_id = message_id;
    }

    public AQRawPayload getRawPayload() throws AQException
    {
        return r_payload;
    }

    /**
     * Only AQOracleRawPayload instances are accepted; another AQRawPayload implementation is
     * reported with error 129, and null clears the stored raw payload.
     */
    public void setRawPayload(AQRawPayload message_payload)
      throws AQException
    {
        Class   cl = null;

        if (pload_type != 2)
            // attempt to set the wrong type of payload
            AQUtil.throwAQEx(171, "RAW");

        if (message_payload != null)
        {
            try
            {
                cl = Class.forName("oracle.jakarta.AQ.AQOracleRawPayload");
            }
            catch (Exception ex)
            {
                AQUtil.throwAQEx(109);
            }
            // The class is looked up by name and isInstance tests the argument against it before
            // the cast, so the cast below cannot fail.
            if (cl.isInstance(message_payload))
                r_payload = (AQOracleRawPayload) message_payload;
            else
                //Invalid raw payload object
                AQUtil.throwAQEx(129);
        }
        else r_payload = null;
    }

    public AQObjectPayload getObjectPayload() throws AQException
    {
        return o_payload;
    }

    public void setObjectPayload(AQObjectPayload message_payload)
      throws AQException
    {
        Class   cl = null;

        if (pload_type != 1)
            // attempt to set the wrong type of payload
            AQUtil.throwAQEx(171, "OBJECT");
        // A null argument skips the type check and clears the object payload; any other object
        // must be an AQOracleObjectPayload.
        if (message_payload != null)
        {
            try
            {
                cl = Class.forName("oracle.jakarta.AQ.AQOracleObjectPayload");
            }
            catch (Exception ex)
            {
                AQUtil.throwAQEx(109);
            }
            if (cl.isInstance(message_payload))
                o_payload = (AQOracleObjectPayload) message_payload;
            else
                //Invalid object payload object
                AQUtil.throwAQEx(129);
        }
        else o_payload = null;
    }

    public AQMessageProperty getMessageProperty() throws AQException
    {
        return m_property;
    }

    /**
     * No check is made here, so the property can be replaced or set to null at any time.
     */
    public void setMessageProperty(AQMessageProperty property)
      throws AQException
    {
        m_property = property;
    }
}
