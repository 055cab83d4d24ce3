/*
 * Converts values between Java wrapper types and the Oracle SQL types that the PL/SQL JMS layer
 * exchanges. jmsConvert applies the allowed conversions between Java value types for a target type
 * code, and fails with TypeConversionException otherwise. objToJmsValue packs one Java value into
 * a SYS.AQ$_JMS_VALUE struct: attribute 0 holds a type id from 0 to 9, and the value goes in
 * attribute 1 for numerics and booleans, 2 for a character, 3 for a CLOB and 4 for a BLOB.
 * objToNumber and numberToObj move numeric values between NUMBER and Java wrappers. All structs
 * and arrays are built on the connection from ResourceMgr.
 */
package oracle.jakarta.jms.plsql;

import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

/**
 * This class implements Data type conversion.
 */
class TypeConversion
{  
  // JmsValue object(nullInd ==1) that represents null value
  private static Object[] nullAttribs = { null, null, null, null, null };

  /** 
   * Convert from object to the type described by destType.
   */
  static Object jmsConvert(Object srcObj, int destType)
  throws TypeConversionException
  {
    // A NumberFormatException from any valueOf call on a String is caught below and rethrown as a
    // type mismatch, so converting "abc" to an integer reports a mismatch.
    try {
      // A null srcObj fails every instanceof test and ends in TypeConversionException for every
      // destType.
      switch( destType )
      {
        // Byte accepts only Byte or a parsable String; wider integer types are never narrowed.
        case Constants.DATA_TYPE_BYTE:
          if (srcObj instanceof Byte)
            return srcObj;
          else if (srcObj instanceof String)
            return Byte.valueOf((String) srcObj);
          else
            throw new TypeConversionException();
        // Short widens only from Byte, so Byte 5 becomes Short 5.
        case Constants.DATA_TYPE_SHORT:
          if (srcObj instanceof Short)
            return srcObj;
          else if (srcObj instanceof String)
            return Short.valueOf((String) srcObj);
          else if (srcObj instanceof Byte)
            return new Short(((Byte) srcObj).shortValue());
          else
            throw new TypeConversionException();
        // Integer widens from Byte and Short but rejects Long and the floating types.
        case Constants.DATA_TYPE_INTEGER:
          if (srcObj instanceof Integer)
            return srcObj;
          else if (srcObj instanceof String)
            return Integer.valueOf((String) srcObj);

          else if (srcObj instanceof Byte)
            return new Integer(((Byte) srcObj).intValue());
          else if (srcObj instanceof Short)
            return new Integer(((Short) srcObj).intValue());
          else
            throw new TypeConversionException();
        // Long widens from Byte, Short and Integer; Float and Double are rejected.
        case Constants.DATA_TYPE_LONG:
          if (srcObj instanceof Long)
            return srcObj;
          else if (srcObj instanceof String)
            return Long.valueOf((String) srcObj);
          else if (srcObj instanceof Byte)
            return new Long(((Byte) srcObj).longValue());
          else if (srcObj instanceof Short)
            return new Long(((Short) srcObj).longValue());
          else if (srcObj instanceof Integer)
            return new Long(((Integer) srcObj).longValue());
          else
            throw new TypeConversionException();
        // Float accepts no integer type, only Float or a parsable String.
        case Constants.DATA_TYPE_FLOAT:
          if (srcObj instanceof Float)
            return srcObj;
          else if (srcObj instanceof String)
            return Float.valueOf((String) srcObj);
          else
            throw new TypeConversionException();
        // Double widens only from Float.
        case Constants.DATA_TYPE_DOUBLE:
          if (srcObj instanceof Double)
            return srcObj;
          else if (srcObj instanceof String)
            return Double.valueOf((String) srcObj);
          else if (srcObj instanceof Float)
            return new Double(((Float) srcObj).doubleValue());
          else
            throw new TypeConversionException();
        // Boolean.valueOf never throws: it gives true only for "true" in any letter case, and
        // false for every other string.
        case Constants.DATA_TYPE_BOOLEAN:
          if (srcObj instanceof Boolean)
            return srcObj;
          else if (srcObj instanceof String)
            return Boolean.valueOf((String) srcObj);
          else
            throw new TypeConversionException();
        // Character accepts no String, even a one-character one.
        case Constants.DATA_TYPE_CHARACTER:
          if (srcObj instanceof Character)
            return srcObj;
          else
            throw new TypeConversionException();
        // Any of the eight wrapper types becomes its toString form, while byte[] and other objects
        // are rejected.
        case Constants.DATA_TYPE_STRING:
          if (srcObj instanceof String)
            return srcObj;
          else if ((srcObj instanceof Boolean)
                || (srcObj instanceof Byte)
                || (srcObj instanceof Short)
                || (srcObj instanceof Character)
                || (srcObj instanceof Integer)
                || (srcObj instanceof Long)
                || (srcObj instanceof Float)
                || (srcObj instanceof Double))
            return srcObj.toString();
          else
            throw new TypeConversionException();
        // Byte arrays are returned as the same array object, with no copy made.
        case Constants.DATA_TYPE_BYTES:
          if (srcObj instanceof byte[])
            return srcObj;
          else
            throw new TypeConversionException();
        default:
          throw new TypeConversionException();
      }
    }
    catch (NumberFormatException nfe) {
      throw new TypeConversionException();
    }

  }


  /**
   * Convert from a java object to SYS.AQ$_JMS_VALUE.
   */
  static void objToJmsValue(Object objValue, OracleStruct[] value, int[] nullInd)
  throws TypeConversionException, SQLException
  {
    // A new five-slot attribute array is built on each call, and slots not used by the value's
    // type stay null.
    Object[] attribs = { null, null, null, null, null };
    
    if (objValue != null)
    { 
      nullInd[0] = 0;

      // write the appropriate typeId and value
      if (objValue instanceof Byte) {
        // The type ids 0 to 9 written into attribute 0 follow the order of the instanceof checks,
        // from Byte through byte[].
        attribs[0] = new NUMBER(0);
        attribs[1] = new NUMBER(((Byte) objValue).byteValue());
      }
      else if (objValue instanceof Short) {
        attribs[0] = new NUMBER(1);
        attribs[1] = new NUMBER(((Short) objValue).shortValue());
      }
      else if (objValue instanceof Integer) {
        attribs[0] = new NUMBER(2);
        attribs[1] = new NUMBER(((Integer) objValue).intValue());
      }
      else if (objValue instanceof Long) {
        attribs[0] = new NUMBER(3);
        attribs[1] = new NUMBER(((Long) objValue).longValue());
      }
      else if (objValue instanceof Float) {
        attribs[0] = new NUMBER(4);
        attribs[1] = new NUMBER(((Float) objValue).floatValue());
      }
      else if (objValue instanceof Double) {
        attribs[0] = new NUMBER(5);
        attribs[1] = new NUMBER(((Double) objValue).doubleValue());
      }
      else if (objValue instanceof Boolean) {
        attribs[0] = new NUMBER(6);
        // A boolean is stored as a NUMBER built from booleanValue in the numeric attribute.
        attribs[1] = new NUMBER(((Boolean) objValue).booleanValue());
      }
      else if (objValue instanceof Character) {
        attribs[0] = new NUMBER(7);
        // A character goes into attribute 2 as a one-character String, not as a NUMBER.
        attribs[2] = ((Character) objValue).toString();
      }
      else if (objValue instanceof String) {
        attribs[0] = new NUMBER(8);
        // The string is written from position 1 into the CLOB returned by
        // ResourceMgr.getSharedClob, and that CLOB fills attribute 3.
        OracleClob clob = ResourceMgr.getSharedClob();
        clob.setString(1, (String) objValue);
        attribs[3] = clob;
      }
      else if (objValue instanceof byte[]) {
        attribs[0] = new NUMBER(9);
        // The bytes are written from position 1 into the BLOB returned by
        // ResourceMgr.getSharedBlob, which fills attribute 4.
        OracleBlob blob = ResourceMgr.getSharedBlob();
        blob.setBytes(1, (byte[]) objValue);
        attribs[4] = blob;
      }      
      // we should never see this case - but just in case
      else
        throw new TypeConversionException();
    }
    else // write a null value
      nullInd[0] = 1;
      
    // The struct is created even for a null value; then every attribute is null and only nullInd
    // marks the value as null.
    value[0] = (OracleStruct)
         ResourceMgr.getConnection().createStruct("SYS.AQ$_JMS_VALUE", attribs);
  }


  /**
   * Convert from String[] to SYS.AQ$_JMS_NAMEARRAY.
   */
  static OracleArray arrayToARRAY(String[] names)
  throws SQLException
  {
    // The String array becomes the elements of a SYS.AQ$_JMS_NAMEARRAY.
    return (OracleArray) ((OracleConnection) ResourceMgr.getConnection()).
      createOracleArray("SYS.AQ$_JMS_NAMEARRAY", names);
  }


  /**
   * Create JmsValue object(nullInd ==1) that represents null value.
   */
  static OracleStruct getNullSTRUCT()
  throws SQLException
  {
    // Built from the shared all-null attribute array, so it matches what objToJmsValue produces
    // for a null value.
    return (OracleStruct)
      ResourceMgr.getConnection().createStruct("SYS.AQ$_JMS_VALUE", nullAttribs);
  }


  /**
   * Create an empty SYS.AQ$_JMS_NAMEARRAY that represents null value.
   */
  static OracleArray getNullARRAY()
  throws SQLException
  {
    // Null is represented as a zero-length array, not a SQL NULL.
    return (OracleArray) ((OracleConnection)ResourceMgr.getConnection()).
      createOracleArray("SYS.AQ$_JMS_NAMEARRAY", new String[0]);
  }


  /**
   * Convert from a java object to a NUMBER.
   */
  static NUMBER objToNumber(Object objValue, int type)
  throws InternalException, SQLException
  {
    // Null is returned before the type is checked, so a null value never hits the default branch.
    if (objValue == null)
      return null;
    // Each cast assumes objValue already has the class for type; a mismatch throws
    // ClassCastException to the caller.
    switch (type)
    {
      case Constants.DATA_TYPE_BYTE:
        return new NUMBER(((Byte) objValue).byteValue());
      case Constants.DATA_TYPE_SHORT:
        return new NUMBER(((Short) objValue).shortValue());
      case Constants.DATA_TYPE_INTEGER:
        return new NUMBER(((Integer) objValue).intValue());
      case Constants.DATA_TYPE_LONG:
        return new NUMBER(((Long) objValue).longValue());
      case Constants.DATA_TYPE_FLOAT:
        return new NUMBER(((Float) objValue).floatValue());
      case Constants.DATA_TYPE_DOUBLE:
        return new NUMBER(((Double) objValue).doubleValue());
      case Constants.DATA_TYPE_BOOLEAN:
        return new NUMBER(((Boolean) objValue).booleanValue());
      default:
        // Character, String, bytes and unknown codes are not numeric and end here.
        throw new InternalException();
    }
  }


  /**
   * Convert from a NUMBER to a java object.
   */
  static Object numberToObj(NUMBER value, int type)
  throws InternalException, SQLException
  {
    // value must be non-null; a null NUMBER makes every case throw NullPointerException.
    switch (type) {
      case Constants.DATA_TYPE_BYTE:
        return new Byte(value.byteValue());
      case Constants.DATA_TYPE_SHORT:
        return new Short(value.shortValue());
      case Constants.DATA_TYPE_INTEGER:
        return new Integer(value.intValue());
      case Constants.DATA_TYPE_LONG:
        return new Long(value.longValue());
      case Constants.DATA_TYPE_FLOAT:
        return new Float(value.floatValue());
      case Constants.DATA_TYPE_DOUBLE:
        return new Double(value.doubleValue());
      case Constants.DATA_TYPE_BOOLEAN:
        return new Boolean(value.booleanValue());
      default:
        throw new InternalException();
    }
  }
}
