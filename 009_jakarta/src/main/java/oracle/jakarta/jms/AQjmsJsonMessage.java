/*
 * Implements a JMS message whose body is one JSON value, held in json_payload as Oracle binary
 * JSON (OSON) bytes. Every constructor first resets the header fields, then encodes a value or
 * string through the session's shared jsonFactory, or stores an already encoded datum as it is.
 * Property access is limited to a fixed set of system properties read through getSystemProperty,
 * and most typed user-property accessors report errors through AQjmsError instead. Writes check
 * isPropReadOnly or isBodyReadOnly first, and clearBody resets the payload and both flags.
 * getJsonString decodes the stored bytes back to text by testing the concrete tree class.
 */
package oracle.jakarta.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.driver.json.binary.OsonArrayImpl;
import oracle.jdbc.driver.json.binary.OsonObjectImpl;
import oracle.jdbc.driver.json.tree.OracleJsonBinaryImpl;
import oracle.jdbc.driver.json.tree.OracleJsonDateImpl;
import oracle.jdbc.driver.json.tree.OracleJsonDecimalImpl;
import oracle.jdbc.driver.json.tree.OracleJsonDoubleImpl;
import oracle.jdbc.driver.json.tree.OracleJsonFloatImpl;
import oracle.jdbc.driver.json.tree.OracleJsonIntervalDSImpl;
import oracle.jdbc.driver.json.tree.OracleJsonIntervalYMImpl;
import oracle.jdbc.driver.json.tree.OracleJsonStringImpl;
import oracle.jdbc.driver.json.tree.OracleJsonStringNumberImpl;
import oracle.jdbc.driver.json.tree.OracleJsonTimestampImpl;
import oracle.jdbc.driver.json.tree.OracleJsonTimestampTZImpl;
import oracle.jdbc.util.RepConversion;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.json.OracleJsonArray;
import oracle.sql.json.OracleJsonBinary;
import oracle.sql.json.OracleJsonDate;
import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonDecimal;
import oracle.sql.json.OracleJsonDouble;
import oracle.sql.json.OracleJsonException;
import oracle.sql.json.OracleJsonFloat;
import oracle.sql.json.OracleJsonGenerator;
import oracle.sql.json.OracleJsonIntervalDS;
import oracle.sql.json.OracleJsonIntervalYM;
import oracle.sql.json.OracleJsonNumber;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonString;
import oracle.sql.json.OracleJsonStructure;
import oracle.sql.json.OracleJsonTimestamp;
import oracle.sql.json.OracleJsonTimestampTZ;
import oracle.sql.json.OracleJsonValue;

public class AQjmsJsonMessage extends AQjmsMessage implements JsonMessage {
	/**
	 * Encoded body of the message; null until a payload is set and again after clearBody.
	 */
	OracleJsonDatum json_payload;

	/**
	 * Shared base for the other constructors: every header field is set explicitly, so each way of
	 * building the message starts from the same header state before any payload is applied.
	 */
	private AQjmsJsonMessage(AQjmsSession session) throws JMSException {
		super(session, false);
		this.enqueue_time = 0;
		this.msg_dest = null;
		this.del_mode = 2;
		this.corr_id = "";
		this.redelivered = false;
		this.expiration = 0;
		this.priority = 1;
		this.msg_properties = null;
		this.access_mode = 2;
		this.prop_read_only = false;
		this.recv_time = 0;
		this.excp_queue = null;
		this.msg_delay = 0;
		this.orig_msg_id = null;
		this.header_ext = null;
		this.json_payload = null;
	}

	/**
	 * Encodes the given value to OSON through setJsonPayload; a null value leaves the payload
	 * null.
	 */
	AQjmsJsonMessage(AQjmsSession session, OracleJsonValue payload) throws JMSException {
		this(session);
		if (payload != null)
			setJsonPayload(payload);
	}

	/**
	 * Takes an already encoded datum without re-encoding it or checking the read-only flag; null
	 * is stored as is.
	 */
	AQjmsJsonMessage(AQjmsSession session, OracleJsonDatum payload) throws JMSException {
		this(session);
		this.json_payload = payload;
	}

	/**
	 * Encodes the string through setJsonPayload(String); a null string leaves the payload null.
	 */
	AQjmsJsonMessage(AQjmsSession session, String payload) throws JMSException {
		this(session);
		if (payload != null)
			setJsonPayload(payload);
	}

	// Returns the header object for the message
	AQjmsMessageHeaderExt getMessageHeaderExt() {
		return this.header_ext;
	}

	// Returns the properties hashtable for the message
	Hashtable getPropertiesHashtable() {
		return this.msg_properties;
	}

	/**
	 * The ID text is whatever the message id object returns from getPartialJMSMessageID.
	 */
	public String getJMSMessageID() throws JMSException {
		return this.message_id.getPartialJMSMessageID();
	}

	// Not supported for JsonMessage
	public Destination getJMSReplyTo() throws JMSException {
		AQjmsError.throwEx(102);
		return null;
	}

	// Not supported for JsonMessage
	public void setJMSReplyTo(Destination replyTo) throws JMSException {
		AQjmsError.throwEx(102);
	}

	// Not supported for JsonMessage
	public String getJMSType() throws JMSException {
		AQjmsError.throwEx(102);
		return null;
	}

	// Not supported for JsonMessage
	public void setJMSType(String type) throws JMSException {
		AQjmsError.throwEx(102);
	}

	// JMSTimestamp is equivalent to Enqueue timestamp
	public long getJMSTimestamp() throws JMSException {
		// Reads the same enqueue time that setLongProperty writes for JMS_OracleTimestamp, so
		// either path changes this value.
		return getEnqueueTime();
	}

	// JMSTimestamp is equivalent to Enqueue timestamp
	public void setJMSTimestamp(long timestamp) throws JMSException {
		setEnqueueTime(timestamp);
	}

	// Returns true only for the system properties a JsonMessage carries; otherwise false
	public boolean propertyExists(String name) throws JMSException {
		// Only the seven names below answer true, counting both spellings of the receive
		// timestamp; for example JMSXDeliveryCount gives true, while any other name gives false
		// whether or not it is a system property.
		if (AQjmsMessage.isSystemProperty(name)) {
			if (name.equals("JMSXRcvTimestamp") || name.equals("JMSXRecvTimestamp") || name.equals("JMSXState")
					|| name.equals("JMSXDeliveryCount") || name.equals("JMS_OracleExcpQ") || name.equals("JMS_OracleDelay")
					|| name.equals("JMS_OracleOriginalMessageID")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// JsonMessage does not support user properties
	public boolean getBooleanProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return false;
	}

	// JsonMessage does not support user properties
	public byte getByteProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return 0;
	}

	// JsonMessage does not support user properties
	public short getShortProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return 0;
	}

	// Returns the message integer property
	public int getIntProperty(String name) throws JMSException {
		// Gets its result through getSystemProperty: String values are parsed with
		// Integer.parseInt and Datum values are converted with intValue. For example,
		// JMSXDeliveryCount with attempts equal to 3 becomes NUMBER(3) and then 3.
		Object value = null;

		if (name == null) {
			AQjmsError.throwEx(139);
			return 0;
		}
		try {
			// Only SQLException is caught below, so a non-system name or a missing value reaches
			// the caller as a NullPointerException.
			if (!AQjmsMessage.isSystemProperty(name))
				throw new NullPointerException();
			value = getSystemProperty(name);
			if (value == null)
				throw new NullPointerException();

			if (value instanceof String)
				return Integer.parseInt((String) value);
			return ((Datum) value).intValue();
		} catch (SQLException sql_ex) {
			// A failed Datum conversion is reported as a message format error instead of a
			// SQLException.
			AQjmsError.throwMsgFormatEx(161, null);
		}
		return 0;
	}

	// Returns the message long property
	public long getLongProperty(String name) throws JMSException {
		// Same steps as getIntProperty, but it parses with Long.parseLong and converts with
		// longValue.
		Object value = null;

		if (name == null) {
			AQjmsError.throwEx(139);
			return 0;
		}
		try {
			if (!AQjmsMessage.isSystemProperty(name))
				throw new NullPointerException();
			value = getSystemProperty(name);
			if (value == null)
				throw new NullPointerException();

			if (value instanceof String)
				return Long.parseLong((String) value);
			return ((Datum) value).longValue();
		} catch (SQLException sql_ex) {
			AQjmsError.throwMsgFormatEx(161, null);
		}
		return 0;
	}

	// JsonMessage does not support user properties
	public float getFloatProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return 0;
	}

	// JsonMessage does not support user properties
	public double getDoubleProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return 0;
	}

	// Returns the message string property
	public String getStringProperty(String name) throws JMSException {
		// Unlike the int and long getters, an unknown or unset property yields null instead of an
		// exception.
		Object value = null;
		if (name == null) {
			AQjmsError.throwEx(139);
			return null;
		}

		try {
			if (!AQjmsMessage.isSystemProperty(name))
				return null;
			value = getSystemProperty(name);
			if (value == null)
				return null;
			if (value instanceof String)
				return (String) value;
			// Numeric system properties come back as NUMBER datums and are turned into text here;
			// String values, such as the exception queue, are returned directly above.
			return ((Datum) value).stringValue();
		} catch (SQLException sql_ex) {
			AQjmsError.throwMsgFormatEx(161, null);
		}
		return null;
	}

	// JsonMessage does not support user properties
	public Object getObjectProperty(String name) throws JMSException {
		AQjmsError.throwEx(102);
		return null;
	}

	// Returns an enumeration of the system property names of the message
	public synchronized Enumeration getPropertyNames() throws JMSException {
		// Builds a new table on each call and returns only its keys, so the iteration order
		// follows Hashtable hashing, not the order of the puts below.
		Hashtable prop_ht = null;
		Enumeration prop_enum = null;
		AQjmsPropDatum prop_datum = null;

		// One placeholder datum is shared as the value for every key, because only the key names
		// are used.
		prop_datum = new AQjmsPropDatum(27, (String) null);

		prop_ht = new Hashtable();
		// Only one receive-timestamp spelling is listed, although the readers also accept
		// JMSXRecvTimestamp.
		prop_ht.put("JMSXRcvTimestamp", prop_datum);
		prop_ht.put("JMSXState", prop_datum);
		prop_ht.put("JMSXDeliveryCount", prop_datum);
		prop_ht.put("JMS_OracleExcpQ", prop_datum);
		prop_ht.put("JMS_OracleDelay", prop_datum);
		prop_ht.put("JMS_OracleOriginalMessageID", prop_datum);

		prop_enum = prop_ht.keys();
		return prop_enum;
	}

	// JsonMessage does not support user properties
	public void setBooleanProperty(String name, boolean value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// User properties are not supported for JsonMessage
	public void setByteProperty(String name, byte value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// User properties are not supported for JsonMessage
	public void setShortProperty(String name, short value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// Sets integer property for the message
	public void setIntProperty(String name, int value) throws JMSException {
		// The read-only check comes before the name is examined; a null name fails at name.equals
		// with an exception that is not caught here.
		if (isPropReadOnly()) {
			AQjmsError.throwMsgNotWriteableEx(163);
		}
		try {
			// JMS_OracleDelay is the only name this setter accepts; the value goes through a
			// NUMBER and back to an int before it is stored in msg_delay.
			if (name.equals("JMS_OracleDelay")) {
				Datum new_value = new NUMBER(value);
				msg_delay = new_value.intValue();
			} else {
				AQjmsError.throwEx(150);
			}
			return;
		} catch (SQLException sql_ex) {
			AQjmsError.throwEx(119);
			throw new AQjmsException("Could not set property value", 0, sql_ex);
		}
	}

	// Sets long property for the message
	public void setLongProperty(String name, long value) throws JMSException {
		// Same read-only check as setIntProperty, applied before the name is examined.
		if (isPropReadOnly()) {
			AQjmsError.throwMsgNotWriteableEx(163);
		}
		try {
			// JMS_OracleTimestamp is the only name accepted here, and it writes the enqueue time,
			// which getJMSTimestamp also returns.
			if (name.equals("JMS_OracleTimestamp")) {
				Datum new_value = new NUMBER(value);
				setEnqueueTime(new_value.longValue());
			} else {
				AQjmsError.throwEx(150);
			}
		} catch (SQLException sql_ex) {
			AQjmsError.throwEx(119);
		}
	}

	// User properties are not supported for JsonMessage
	public void setFloatProperty(String name, float value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// User properties are not supported for JsonMessage
	public void setDoubleProperty(String name, double value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// Set the string property
	public void setStringProperty(String name, String value) throws JMSException {
		if (isPropReadOnly()) {
			AQjmsError.throwMsgNotWriteableEx(163);
		}
		try {
			// JMS_OracleExcpQ is the only name accepted; the instanceof test fails only for a null
			// value, which is reported separately.
			if (name.equals("JMS_OracleExcpQ")) {
				if (value instanceof String) {
					excp_queue = value;
				} else {
					AQjmsError.throwEx(153);
				}
			} else {
				AQjmsError.throwEx(150);
			}
			return;
		} catch (Exception e) {
			AQjmsError.throwEx(119);
			throw new AQjmsException("Could not set property value", 0, e);
		}

	}

	// User properties are not supported for JsonMessage
	public void setObjectProperty(String name, Object value) throws JMSException {
		AQjmsError.throwEx(102);
		throw new AQjmsException("User properties not supported on JSON messages", 0);
	}

	// Clears the message payload
	public void clearBody() throws JMSException {
		// Besides dropping the payload, this resets the access mode and makes the properties
		// writable again, so a received message can be reused for a new body.
		this.json_payload = null;
		setAccessMode(2);
		setPropReadOnly(false);
	}

	// Returns the value of the specified JMS system property
	Object getSystemProperty(String name) throws SQLException {
		Object prop_value = null;

		AQjmsOracleDebug.trace(4, "AQjmsJsonMessage.getSystemProperty", "entry");

		if (AQjmsMessage.isSystemProperty(name)) {
			if (name.equals("JMSXDeliveryCount")) {
				prop_value = new NUMBER(this.attempts);
			} else if (name.equals("JMSXRcvTimestamp") || name.equals("JMSXRecvTimestamp")) {
				prop_value = new NUMBER(this.recv_time);
			} else if (name.equals("JMSXState")) {
				prop_value = new NUMBER(this.msg_state);
			} else if (name.equals("JMS_OracleExcpQ")) {
				prop_value = this.excp_queue;
			} else if (name.equals("JMS_OracleDelay")) {
				prop_value = new NUMBER(this.msg_delay);
			} else if (name.equals("JMS_OracleOriginalMessageID")) {
				// The original message ID is only turned into text when it is present; otherwise
				// the property reads as null.
				if (this.orig_msg_id == null) {
					prop_value = null;
				} else {
					// The ID: prefix is added in front of the byte array converted by
					// RepConversion.
					prop_value = "ID:" + RepConversion.bArray2String(this.orig_msg_id);
				}
			} else if (name.equals("JMS_OracleTimestamp")) {
				// Derived from the enqueue time, not from a separate field, so it stays in step
				// with getJMSTimestamp.
				prop_value = new NUMBER(getEnqueueTime());
			} else {
				AQjmsOracleDebug.trace(5, "AQjmsJsonMessage.getSystemProperty", "returning null");
				// A system-style name that is not in the list above gives null, which the string
				// getter passes on and the int and long getters treat as missing.
				return null;
			}

			AQjmsOracleDebug.trace(4, "AQjmsJsonMessage.getSystemProperty", "exit");
			return prop_value;
		} else {
			AQjmsOracleDebug.trace(5, "AQjmsJsonMessage.getSystemProperty", "name does not start with JMS, returning null");
			return null;
		}
	}

	/**
	 * Sets the Json payload.
	 *
	 * @param payload OSON datum to be used as payload
	 */
	public void setJsonPayload(OracleJsonDatum payload) throws JMSException {
		//if the body is read-only throw exception
		if (isBodyReadOnly())
			AQjmsError.throwMsgNotWriteableEx(
					163);
		else
			this.json_payload = payload;
	}

	/**
	 * Sets the Json payload by encoding the value as OSON.
	 *
	 * @param payload JSON value to be used as payload
	 */
	public void setJsonPayload(OracleJsonValue payload)
			throws JMSException {
		//if the body is read-only throw exception
		if (isBodyReadOnly())
				AQjmsError.throwMsgNotWriteableEx(
						163);

		// Encoded output is collected in memory and read only after the generator has been closed
		// in the finally block.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OracleJsonGenerator gen = null;
		
		try {
			// The session's factory lock is held while the generator is created and written, so
			// encodes that share one session's factory run one at a time.
			synchronized(session.jsonFactory ) {
				gen = session.jsonFactory.createJsonBinaryGenerator(baos);

				// Each instanceof test picks the write overload that matches the runtime type of
				// the value.
				if(payload instanceof OracleJsonString)
					gen.write((OracleJsonString)payload);
				else if(payload instanceof OracleJsonObject)
					gen.write((OracleJsonObject)payload);
				else if(payload instanceof OracleJsonArray)
					gen.write((OracleJsonArray)payload);
				else if(payload instanceof OracleJsonTimestamp)
					gen.write((OracleJsonTimestamp)payload);
				else if(payload instanceof OracleJsonDecimal)
					gen.write((OracleJsonDecimal)payload);
				else if (payload instanceof OracleJsonDouble)
					gen.write((OracleJsonDouble)payload);
				else if (payload instanceof OracleJsonFloat)
					gen.write((OracleJsonFloat)payload);
				else if (payload instanceof OracleJsonTimestampTZ)
					gen.write((OracleJsonTimestampTZ)payload);
				else if (payload instanceof OracleJsonDate)
					gen.write((OracleJsonDate)payload);
				else if (payload instanceof OracleJsonBinary)
					gen.write((OracleJsonBinary)payload);
				else if (payload instanceof OracleJsonIntervalDS)
					gen.write((OracleJsonIntervalDS)payload);
				else if (payload instanceof OracleJsonIntervalYM)
					gen.write((OracleJsonIntervalYM)payload);
				else if(payload instanceof OracleJsonValue)
					gen.write(payload);
				else if (payload instanceof OracleJsonNumber)
					gen.write((OracleJsonNumber)payload);
				else if (payload instanceof OracleJsonStructure)
					gen.write((OracleJsonStructure)payload);
				else
					AQjmsError.throwEx(102);
			}
		} catch(OracleJsonException ex) {
			// Wrap the OracleJsonException in an AQjmsException
			AQjmsException aq_ex = new AQjmsException(ex);
			// Failures in the JSON library are wrapped so that callers see only JMSException
			// types.
			AQjmsOracleDebug.traceEx(3, "AQjmsJsonMessage.setJsonPayload", aq_ex);
			throw aq_ex;
		} catch (JMSException e) {
			AQjmsOracleDebug.traceEx(3, "AQjmsJsonMessage.setJsonPayload", e);
			throw e;
		}
		finally {
			// Closing in finally releases the generator on success and on failure, and lets it
			// complete its output before the buffer is read.
			if(gen != null) {
				gen.close();
			}
		}

		byte [] osonBytes = baos.toByteArray();

		// json_payload is replaced only after encoding has succeeded, so a failed encode leaves
		// the earlier payload in place.
		OracleJsonDatum jsonPayload = new OracleJsonDatum(osonBytes);

		this.json_payload = jsonPayload;
	}

	/**
	 * Sets the Json payload by encoding the string as OSON.
	 *
	 * @param payload string to be used as payload
	 */
	public void setJsonPayload(String payload)
			throws JMSException {
		//if the body is read-only throw exception
		if (isBodyReadOnly()) 
				AQjmsError.throwMsgNotWriteableEx(
						163);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OracleJsonGenerator gen = null;
		
		try {
			synchronized(session.jsonFactory) {
				gen = session.jsonFactory.createJsonBinaryGenerator(baos);
					// The string is written as a single JSON string value, so the stored payload
					// is that text as a string value and is not parsed as a JSON document.
					gen.write(payload);
				}
		} catch(OracleJsonException ex) {
			// Wrap the OracleJsonException in an AQjmsException
			AQjmsException aq_ex = new AQjmsException(ex);
			AQjmsOracleDebug.traceEx(3, "AQjmsJsonMessage.setJsonPayload", aq_ex);
			throw aq_ex;
		} finally {
			if(gen != null) {
				gen.close();
			}
		}

		// As in the value overload, the buffer is read only after the generator has been closed,
		// and the payload is replaced only if encoding succeeded.
		byte [] osonBytes = baos.toByteArray();

		OracleJsonDatum jsonPayload = new OracleJsonDatum(osonBytes);

		this.json_payload = jsonPayload;
		
	}
	/**
	 * Returns the Json payload of the message.
	 *
	 * @return Json payload
	 */
	public OracleJsonDatum getJsonPayload() throws JMSException {
		// Returns the stored datum itself; it is null when no payload was set or after clearBody.
		return this.json_payload;
	}

	public String getJsonString() throws JMSException, SQLException {
		// Needs a payload to be set. toJdbc decodes the OSON bytes into a tree value, and the
		// tests below pick how that value becomes text.
		Object payload_obj = this.json_payload.toJdbc();

		// Scalar tree values give their text through getString.
		if(payload_obj instanceof OracleJsonStringImpl)
			return ((OracleJsonStringImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonBinaryImpl)
			return ((OracleJsonBinaryImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonDateImpl)
			return ((OracleJsonDateImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonDecimalImpl)
			return ((OracleJsonDecimalImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonDoubleImpl)
			return ((OracleJsonDoubleImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonFloatImpl)
			return ((OracleJsonFloatImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonIntervalDSImpl)
			return ((OracleJsonIntervalDSImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonIntervalYMImpl)
			return ((OracleJsonIntervalYMImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonStringNumberImpl)
			return ((OracleJsonStringNumberImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonTimestampImpl)
			return ((OracleJsonTimestampImpl)payload_obj).getString();
		else if(payload_obj instanceof OracleJsonTimestampTZImpl)
			return ((OracleJsonTimestampTZImpl)payload_obj).getString();
		else if(payload_obj instanceof OsonObjectImpl)
			return ((OsonObjectImpl)payload_obj).toString();
		else if(payload_obj instanceof OsonArrayImpl)
			return ((OsonArrayImpl)payload_obj).toString();
		// A decoded value of any other class is reported through AQjmsError, and null is returned.
		AQjmsError.throwEx(102);
		return null;
	}
}
