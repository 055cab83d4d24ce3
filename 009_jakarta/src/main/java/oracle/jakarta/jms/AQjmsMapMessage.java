/*
 * Implements a JMS map message whose body is kept in two forms: a HashMap from names to boxed
 * primitives, Strings and byte arrays, and the Java-serialized bytes of that map. Setters write
 * into the map and set m_dirty. Getters read through getMap, which deserializes m_bytesData the
 * first time it runs while m_map is still null, then convert the stored type where the JMS type
 * rules allow. Before the body leaves the object (getHashTable, getBytesCont, getMessageCont,
 * getGenMessageCont), updateBytesDataFromMap reserializes the map, but only when it is dirty.
 * Deserialization loads only the classes listed in MAP_BODY_CLASSES.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oracle.jdbc.OracleData;

public class AQjmsMapMessage extends AQjmsMessage implements MapMessage 
{
   /**
    * Serialized form of the map. It starts as an empty array so that deserializing an untouched
    * body yields an empty map instead of failing on null.
    */
   private byte[]	m_bytesData = new byte[0];
   /**
    * Deserialized body. In the container and byte-array constructors it stays null until getMap
    * builds it, so a received message whose body is never read is never deserialized.
    */
   private HashMap	m_map;
   /**
    * True when m_map holds changes not yet written to m_bytesData. updateBytesDataFromMap clears
    * it after reserializing, and the constructors that start from stored bytes also clear it.
    */
   private boolean	m_dirty = false;


   /** 
    * Reset the map message body and set the message to be writable
    * so that the user can populate the body of the message.
   */
   public AQjmsMapMessage() {
         super(true);
         // An empty map marked dirty means the first serialization writes an empty HashMap instead
         // of reusing the initial empty byte array.
         m_map = new HashMap();
	 m_dirty = true;
	 // This is the same access-mode value that clearBody passes to setAccessMode; the constructors
	 // that load a stored body use 0 instead.
	 access_mode = 2;
   }

   /**
    * This is used when the user tries to create an AQjmsMapMessage message.
    * This resets the body of the message.
   */
   AQjmsMapMessage(AQjmsSession session) {  
	super(session, true);
	m_map = new HashMap();
	m_dirty = true;
	access_mode = 2;
   }

   /* Creates a map message with an empty body from an existing
    * message header.
    */
   AQjmsMapMessage(AQjmsMessage	headerMsg) {     // Header message
         // Only the header is taken from the given message; the body starts as a fresh empty map,
         // marked dirty so it is serialized on send.
         super(headerMsg);	
         m_map = new HashMap();
	 m_dirty = true;
   }

   /**
   * Builds a JMS map message from a map message container.
   */
   AQjmsMapMessage(	AQjmsSession 		session,
	 			AQjmsMapMessage_C 	msgCont)
   throws JMSException 
   {
	super(session, true);
	try 
	{
     		// Set the AQjmsMessageHeader from the header data part of 
		// AQjmsMessage_C
     		header_ext = msgCont.getHeader();
     		// Read the serialized map from the container
     		readMapMessageContainer(msgCont);

     		// The bytes just read are the current body, so nothing needs reserializing until a
     		// setter changes the map.
     		m_dirty = false; // set dirty false
	}
	catch (SQLException sql_ex) 
	{
     		// SQL failures from the container accessors are wrapped in a JMS exception.
     		throw new AQjmsException(sql_ex);
   	} 
	access_mode = 0;

   }

	
   /**
   * Builds a JMS map message from a generic message container.
   */
   AQjmsMapMessage(AQjmsSession session, AQjmsGenMessage_C msgCont)
   throws JMSException 
   {
	super(session, true);
        try 
	{
        	header_ext = msgCont.getHeader();
        	// Same loading path as the map-container constructor, but reading from the generic
        	// container type.
        	readGenMessageContainer(msgCont);

		m_dirty = false; // set dirty false
		
   	} 
	catch (SQLException sql_ex) 
	{
		throw new AQjmsException(sql_ex);
   	}
	access_mode = 0;

   }

   /* Builds a map message from the serialized bytes of a map.
    */
   AQjmsMapMessage(AQjmsSession session, byte[] bdata) throws JMSException 
   {
	super(session, true);
	// A null argument keeps the initial empty array, which later deserializes to an empty map.
	if (bdata != null)
		m_bytesData = bdata;
	m_dirty = false;
	access_mode = 0;
   }

   /**
    * Brings the serialized body up to date with the map, then returns the internal field itself,
    * not a copy.
    */
   byte[] getHashTable() throws JMSException 
   {
	updateBytesDataFromMap();
	return m_bytesData; // return serialized map
   }

   /////////////////////////////////////////////////////
   //    Message body Methods
   /////////////////////////////////////////////////////
   public void setBoolean (String name, boolean value) 
   throws JMSException 
   {
	// Every setter follows the same order: reject a read-only body, validate the name, store the
	// boxed value, then mark the map dirty so the next send reserializes it.
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	// A second put under the same name replaces the earlier value, whatever its type.
    	getMap().put (name, new Boolean (value));
	m_dirty = true;
   }

   public void setByte (String name, byte value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put (name, new Byte (value));
	m_dirty = true;
   }

   public void setShort (String name, short value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put(name, new Short (value));
	m_dirty = true;
   }

   public void setChar (String name, char value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put(name, new Character (value));
	m_dirty = true;
   }

   public void setDouble (String name, double value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put(name, new Double (value));
	m_dirty = true;
   }

   public void setFloat (String name, float value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put(name, new Float (value));
	m_dirty = true;
   }

   public void setInt (String name, int value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	checkMapName (name);

    	getMap().put (name, new Integer (value));
	m_dirty = true;
   }

   public void setLong (String name, long value) 
   throws JMSException 
   {
	 if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
    	 checkMapName (name);

    	 getMap().put (name, new Long (value));
	 m_dirty = true;
   }

   public void setString (String name, String value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
	checkMapName (name);

	// A null value is stored as a null entry, so itemExists reports the name while getString
	// returns null.
	getMap().put (name, value);

	m_dirty = true;
   }

   @Override
   public void setObject (String name, Object value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
	checkMapName (name);

	// Only null and the JMS map value types are stored, which keeps every value within the classes
	// that deserialization later accepts.
	if (value == null   ||
	    value instanceof Integer 	|| value instanceof Character ||
	    value instanceof Long 	|| value instanceof Float     ||
	    value instanceof Short 	|| value instanceof Byte      ||
	    value instanceof Double 	|| value instanceof String    ||
	    value instanceof byte[] 	|| value instanceof Boolean)
	{
		 getMap().put (name, value);
	}
	else 
     		AQjmsError.throwMsgFormatEx(161,null);
	 m_dirty = true;
   }

   public void setBytes (String name, byte [] value) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
	checkMapName (name);

	// A null array is stored as a null entry. Otherwise the caller's array is copied, so later
	// changes to it do not alter the message body.
	byte[] newValue = null;

	if (value != null)
	{
		newValue = new byte[value.length];
       	System.arraycopy(value, 0, newValue, 0, value.length);
	}

    	getMap().put (name, newValue);
	m_dirty = true;
   }

   public void setBytes (	String 	name, 
				byte[] 	value, 
				int 	offset, 
			     	int 	length) 
   throws JMSException 
   {
	if (isBodyReadOnly()) AQjmsError.throwMsgNotWriteableEx(163);
	checkMapName (name);

	// Copies value[offset .. offset+length-1]; for example, offset 2 and length 3 on a 10-byte
	// array stores bytes 2, 3 and 4. A null value, a negative length or a range past the array end
	// raises the standard exceptions from new byte[] and System.arraycopy.
	byte[] newValue = new byte[length];
	System.arraycopy (value, offset, newValue, 0, length);
	getMap().put (name, newValue);
	m_dirty = true;
   }

   /**
    * Null and empty names are rejected with an unchecked IllegalArgumentException rather than a
    * JMSException.
    */
   private void checkMapName (String name) {
	if (name == null || name.equals(""))
		throw new IllegalArgumentException (
	    	"Illegal attempt to set null or empty name in MapMessage.");
   }

   /**
    * Each getter looks the name up in the lazily built map, so a missing name and a stored null
    * both arrive here as null.
    */
   public boolean getBoolean (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	boolean value = false;

	// Boolean.valueOf treats a null String as false, so a missing name reads as false. Any String
	// other than a case-insensitive "true" also gives false.
	if (obj instanceof Boolean) 
		value = ((Boolean)obj).booleanValue();
	// autoconvert from string to boolean 
	else if ((obj == null) || (obj instanceof String) ) 
		value = Boolean.valueOf( (String)obj ).booleanValue();
     	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public byte getByte (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	byte value = 0;

     	// A null or non-numeric String reaches Byte.valueOf, which throws NumberFormatException;
     	// for example, "12" gives 12, while "300" fails as out of range.
     	if (obj instanceof Byte) 
		value = ((Byte)obj).byteValue();
     	// autoconvert from string to byte
     	else if ((obj == null) || (obj instanceof String) ) 
		value = Byte.valueOf( (String)obj ).byteValue();
     	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }
   
   public byte[] getBytes (String name) 
   throws JMSException 
   {
    	// Returns a copy so callers cannot change the stored array. Only byte[] values convert, so
    	// a String entry takes the format-error path.
    	Object obj = getMap().get (name);

   	byte[] value = null;

    	if (obj == null) 
		value = null;
    	else if (obj instanceof byte[]) 
    	{
		byte[] data = (byte[])obj;
       		value = new byte[data.length];
       		System.arraycopy(data, 0, value, 0, data.length);
    	}
     	else 
		AQjmsError.throwMsgFormatEx(117, null);

     	return value;
   }

   public char getChar (String name) 
   throws JMSException 
   {
     	Object obj = getMap().get (name);
	char value = 0;

     	// Unlike the numeric getters there is no String conversion, and a missing name raises
     	// NullPointerException instead of parsing null.
     	if (obj instanceof Character) 
		value = ((Character)obj).charValue();
    	else if (obj == null) 
		throw new NullPointerException("read a null value as a char");
     	else 
       		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public double getDouble (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	double value = 0;
     	// A stored Float widens to double, so 1.5f reads as 1.5. A null String makes
     	// Double.valueOf throw NullPointerException rather than NumberFormatException.
     	if (obj instanceof Float) 
		value = ((Float)obj).floatValue();
    	else if (obj instanceof Double) 
		value = ((Double)obj).doubleValue();
     	// autoconvert from string to double
    	else if ((obj == null) || (obj instanceof String) ) 
		value = Double.valueOf( (String)obj ).doubleValue();
     	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public float getFloat (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	float value = 0;

     	// A stored Double is not narrowed to float; only Float and String values convert.
     	if (obj instanceof Float) 
		value = ((Float)obj).floatValue();
     	// autoconvert from string to float
    	else if ((obj == null) || (obj instanceof String) ) 
		value = Float.valueOf( (String)obj ).floatValue();
	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public int getInt (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
	int value = 0;
    	// Byte, Short and Integer widen to int, so a stored Short 7 reads as 7. A Long is rejected
    	// even when small, and a missing name fails with NumberFormatException from
    	// Integer.valueOf(null).
    	if (obj instanceof Byte) 
		value = ((Byte)obj).byteValue();
    	else if (obj instanceof Short) 
		value = ((Short)obj).shortValue();
    	else if (obj instanceof Integer) 
		value = ((Integer)obj).intValue();
     	// autoconvert from string to integer
    	else if ((obj == null) || (obj instanceof String) ) 
		value = Integer.valueOf( (String)obj ).intValue();
	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public long getLong (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	long value = 0;

    	// Every narrower integer type widens to long; Float and Double values are not converted.
    	if (obj instanceof Byte) 
		value = ((Byte)obj).byteValue();
    	else if (obj instanceof Short) 
		value = ((Short)obj).shortValue();
    	else if (obj instanceof Integer) 
		value = ((Integer)obj).intValue();
    	else if (obj instanceof Long) 
		value = ((Long)obj).longValue();
     	// autoconvert from string to long
    	else if ((obj == null) || (obj instanceof String) ) 
		value = Long.valueOf( (String)obj ).longValue();
    	else 
		AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   @Override
   public Enumeration getMapNames() 
   throws JMSException 
   {
     	// The enumeration walks the map's live key set, so changing the map while enumerating
     	// fails the way HashMap iteration does.
     	return (Collections.enumeration (getMap().keySet()));
   }

   @Override
   public Object getObject (String name) 
   throws JMSException 
   {

    	// Returns the stored object itself, so a byte[] comes back without the copy that getBytes
    	// makes.
    	Object obj = getMap().get (name);

	if (obj == null 	|| obj instanceof Boolean 	|| 
	    obj instanceof Byte	|| obj instanceof Character 	|| 
	    obj instanceof Double || obj instanceof Float 	|| 
	    obj instanceof Integer || obj instanceof Long 	|| 
	    obj instanceof Short || obj instanceof String 	|| 
	    obj instanceof byte[]) 
	{ 
		return obj; 
    	}
 
     	// Reached only when the map holds a type outside the accepted set; the typed setters and
     	// setObject never store such a type.
     	AQjmsError.throwEx(122,"Corrupted message");
     	return obj;
   }

   public short getShort (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	short value = 0;

    	// Only Byte widens to short. A String is parsed with Short.valueOf, so "40000" fails as
    	// out of range.
    	if (obj instanceof Byte)
		value = ((Byte)obj).shortValue();
     	else if (obj instanceof Short) 
		value = ((Short)obj).shortValue();
     	// autoconvert from string to short
     	else if ((obj == null) || (obj instanceof String) ) 
		value = Short.valueOf( (String)obj ).shortValue();
     	else 
	AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public String getString (String name) 
   throws JMSException 
   {
    	Object obj = getMap().get (name);
    	String value = null;

	// Every scalar type converts with toString, so Integer 5 gives "5" and Boolean true gives
	// "true". A byte[] value takes the format-error path, and a missing name returns null.
	if (obj instanceof Integer 	|| obj instanceof Character ||
	    obj instanceof Long 	|| obj instanceof Float     ||
	    obj instanceof Short 	|| obj instanceof Byte      ||
	    obj instanceof Double 	|| obj instanceof String    ||
	    obj instanceof Boolean)
	{
		value = obj.toString();
	}
    	else if (obj == null || obj instanceof String) 
		value = (String)obj;
    	else 
			AQjmsError.throwMsgFormatEx(117, null);
     	return value;
   }

   public boolean itemExists (String name) 
   throws JMSException 
   {
     	// Also true when the name was set to null, since the key is kept in the map.
     	return (getMap().containsKey (name));
   }

   //**************************************************************************
   //**************************************************************************
   @Override
   public <T> T getBody(Class<T> c) throws JMSException {
	// Returns the same map instance the getters read, cast to the requested type.
	if (isBodyAssignableTo(c))
		return (T)getMap();
	else {
		AQjmsError.throwEx(161);
		return null;
	}
   }

   @Override
   public boolean isBodyAssignableTo(Class c) throws JMSException {
	// Classes are compared by equality, so while the map is present a request for HashMap.class is
	// refused even though the body is a HashMap.
	if (c.equals(java.util.Map.class) || 
	    c.equals(java.lang.Object.class) || 
	    getMap() == null)
		return true;
	else return false;
   }

   @Override
   public void clearBody() throws JMSException 
   {
    	// When the map was never built, the stored bytes are not deserialized. An empty map
    	// replaces them, and m_dirty makes the next send serialize it.
    	if ( m_map == null )
      		m_map = new HashMap();
     	else
       		m_map.clear();
     	m_dirty = true;
	setAccessMode(2);
   }

   /////////////////////////////////////////////////////
   //    Package methods
   /////////////////////////////////////////////////////
   @Override
   OracleData getMessageCont(AQjmsSession session, 
			     boolean useTemporaryLob,
                             boolean isBulkEnqueue) 
   throws JMSException 
   {

	// The bytes must be brought up to date before populateBytesContainer copies them; otherwise a
	// changed map would be sent in its old serialized form.
	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getMessageCont", "entry");
    	updateBytesDataFromMap();

	AQjmsMapMessage_C cont = new AQjmsMapMessage_C();
	// One-element array used as an out-parameter: populateBytesContainer reports through it
	// whether the body must be written to a LOB later, and setWriteLobLater records that answer
	// for writeLob.
	boolean [] writeLobFlag = new boolean[1];

	m_tempLob = AQjmsUtil.populateBytesContainer(	cont, 
								  3,
								  header_ext, 
								  m_bytesData,
								  session, 
								  useTemporaryLob, 
								  writeLobFlag,
                                                                  isBulkEnqueue);
	setWriteLobLater(writeLobFlag[0]);

	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getMessageCont", "exit");
    	return cont;
   }
   
   @Override
   AQjmsGenMessage_C getGenMessageCont(AQjmsSession session, 
				       boolean useTemporaryLob,
                                       boolean isBulkEnqueue) 
   throws JMSException 
   {

	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getGenMessageCont", "entry");
     	updateBytesDataFromMap();

	// Same steps as getMessageCont, but filling the generic container.
	AQjmsGenMessage_C cont = new AQjmsGenMessage_C();
	boolean [] writeLobFlag = new boolean[1];

	m_tempLob = AQjmsUtil.populateBytesContainer(	cont, 
								  3, 
								  header_ext,
								  m_bytesData, 
								  session, 
								  useTemporaryLob, 
								   writeLobFlag, isBulkEnqueue);
	setWriteLobLater(writeLobFlag[0]);

	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getGenMessageCont", "exit");
    	return cont;
   }
   
   @Override
   void writeLob(	AQjmsSession 		sess, 
			AQjmsDestination	dest, 
			byte[] 			msgid,
			   boolean isAnydataDest) 
   throws JMSException 
   {

	AQjmsOracleDebug.trace(4, "AQjmsMapmessage.writeLob", "entry");
	// Writes m_bytesData only when the preceding container build set the write-later flag, so this
	// call depends on getMessageCont or getGenMessageCont having run first.
	if (m_writeLobLater)
     		AQjmsUtil.writeBlob(m_bytesData, sess, dest, msgid, isAnydataDest);
	AQjmsOracleDebug.trace(4, "AQjmsMapmessage.writeLob", "exit");
   }



   /////////////////////////////////////////////////////
   //    Helper Methods
   /////////////////////////////////////////////////////


   /**
   * This function reads the serialized map from the 
   * map message container
   */
   private void readMapMessageContainer (AQjmsMapMessage_C msgCont)
   throws JMSException 
   {
        // AQjmsUtil.getBytesData chooses the body source from the stored length, the BLOB and the
        // RAW value.
        try 
	{
           // Retrieve content of the hash table shipped as raw or lob data
     		m_bytesData = AQjmsUtil.getBytesData(	msgCont.getBytesLen(), // length of data 
								msgCont.getBytesLob(), 
								msgCont.getBytesRaw());
        } 
	catch (SQLException sqe) 
	{
           throw new AQjmsException(sqe);
        }

	// A null result becomes an empty array, so m_bytesData is never null and later deserializes to
	// an empty map.
	if (m_bytesData == null) 
		m_bytesData = new byte[0];

   }
   /**
   * This function reads the serialized map from the 
   * generic message container
   */
   private void readGenMessageContainer(AQjmsGenMessage_C msgCont)
   throws JMSException 
   {
        try 
	{
     		// Retrieve content of the hash table shipped as raw or lob data
     		m_bytesData = AQjmsUtil.getBytesData(	msgCont.getBytesLen(), 
								msgCont.getBytesLob(), 
								msgCont.getBytesRaw());
        } 
	catch (SQLException sqe) 
	{
           throw new AQjmsException(sqe);
        }
        if (m_bytesData == null) m_bytesData = new byte[0];
   }

   /**
   * This function serializes the map into the message bytes
   * when the map has changed
   */
   private void updateBytesDataFromMap() throws JMSException {
           // Skipping reserialization while the map is clean stops repeated sends or byte reads
           // from rebuilding the array each time.
           if (m_dirty) 
	   {
               m_bytesData = convertHashMapToByteArray(m_map);
		m_dirty = false;
	   }
   }

   /**
   * This function gets the hash table for the Map Message
   * NOTE: It is lazily evaluated
   */
   private Map getMap() throws JMSException  
   {
     	// Deserializes at most once; from then on m_map is used directly and m_bytesData is only
     	// refreshed from it.
     	if (m_map == null) 
        	m_map = convertByteArrayToHashMap(m_bytesData);
     
     	return m_map;
   }

   //
   //  STATIC METHODS
   //

   private static byte[] convertHashMapToByteArray (HashMap map) 
   throws JMSException {
	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray", "entry");
        try {
               ByteArrayOutputStream baostream = new ByteArrayOutputStream ();
               // Standard Java serialization of the whole HashMap, so the bytes carry a stream
               // header plus class descriptors for the map and every value type.
               ObjectOutputStream oostream = new ObjectOutputStream (baostream);
   
               oostream.writeObject(map);
	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray", "exit");
               return baostream.toByteArray ();

        } catch (IOException io_exp) {
		AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertHashMapToByteArray IO", io_exp);
		// I/O failures are reported as a JMS error through AQjmsError.
		AQjmsError.throwEx(157, io_exp);
		return null;
        }
   }

   /**
    * Classes allowed during deserialization. java.lang.Number is needed because boxed numeric
    * types carry their superclass descriptor in the stream, and "[B" is the JVM name for byte[].
    */
   private static final String[] MAP_BODY_CLASSES = {
	"java.util.HashMap", "java.util.Hashtable", "java.lang.String",
	"java.lang.Boolean", "java.lang.Byte", "java.lang.Short",
	"java.lang.Character", "java.lang.Integer", "java.lang.Long",
	"java.lang.Float", "java.lang.Double", "java.lang.Number", "[B"
   };

   /**
    * Exact name match against the list; subclasses and any other names are not accepted.
    */
   private static boolean isMapBodyClass (String name) {
	for (String allowed : MAP_BODY_CLASSES)
		if (allowed.equals(name))
			return true;
	return false;
   }

   private static HashMap convertByteArrayToHashMap (byte[] in_byte_array) 
   throws JMSException 
   {
     	HashMap hashMap = null;
	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap", "entry");
     	// Null and empty input both produce a fresh empty HashMap without opening an
     	// ObjectInputStream.
     	if (in_byte_array == null) in_byte_array = new byte[0];
        try {
             if (in_byte_array.length == 0) {
                   hashMap = new HashMap();
             } else {
                   ByteArrayInputStream baistream = new ByteArrayInputStream(in_byte_array);
                   ObjectInputStream    oistream  = new ObjectInputStream(baistream) {
                         @Override
                         protected Class<?> resolveClass(ObjectStreamClass desc)
                         throws IOException, ClassNotFoundException {
                               // Every class descriptor in the stream, including the top-level map
                               // and each superclass, passes this check before loading, so a class
                               // off the list stops deserialization with InvalidClassException.
                               if (!isMapBodyClass(desc.getName()))
                                     throw new InvalidClassException(desc.getName(), "Unexpected class in map message body");
                               return super.resolveClass(desc);
                         }
                   };
                   Object mapObject = oistream.readObject();
                   // Hashtable is on the allowed list; its entries are copied into a new HashMap
                   // so the field always holds one map type.
                   if (mapObject instanceof Hashtable)  {  /* a Hashtable is copied into a HashMap */
                         hashMap = new HashMap((Map) mapObject); 
                   } else {
                         hashMap = (HashMap)mapObject;
                   }
             } 
        } catch (ClassNotFoundException cnf_exp) {
		AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap CNF", cnf_exp);
		AQjmsError.throwEx(109, cnf_exp);
		return null;
        } catch (InvalidClassException ic_exp) {
		// Classes refused by resolveClass land here rather than in the general I/O handler below,
		// because InvalidClassException is a subclass of IOException and is caught first.
		AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap ICE", ic_exp);
		AQjmsError.throwEx(156, ic_exp);
        } catch (IOException io_exp) {
		AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap IO", io_exp);
		AQjmsError.throwEx(157, io_exp);
        }
	AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap", "exit");
        return hashMap;
   }

   @Override
   byte[] getBytesCont() throws JMSException {
   	// Same as getHashTable: refresh the bytes if the map is dirty, then return the internal array.
   	updateBytesDataFromMap();
	return m_bytesData;
   }
}
