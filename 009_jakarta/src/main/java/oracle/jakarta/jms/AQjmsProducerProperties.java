/*
 * Holds a producer's user properties as a table keyed by name, whose entries are AQjmsPropDatum
 * objects tagged with a type code from 20 to 27 that decides how each value is stored and read
 * back. The typed setters wrap the value and each one stores it through insertPropertyIntoTable:
 * oracle.sql.NUMBER for boolean through long, a primitive for float and double, and a plain String
 * for strings. A later set under the same name replaces the earlier entry and its type. The
 * getters look the name up and switch on the stored code to widen integer codes, parse strings or
 * render any value as text. setObjectProperty chooses a typed setter by the runtime class of its
 * argument.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sql.Datum;

// Property type codes: 20 boolean, 21 byte, 22 short, 23 int, 24 long,
// 25 float, 26 double, 27 string.
class AQjmsProducerProperties {

  /**
   * This is the live table handed out by getPropertiesHashtable. Hashtable synchronizes each call
   * and rejects null keys and values; every value stored here is an AQjmsPropDatum.
   */
  Hashtable<String, Object> msg_properties = new Hashtable<String, Object>();

  public AQjmsProducerProperties() {
  }

  /**
   * Returns the table itself, not a copy, so changes the caller makes show up in later getter
   * calls on this object.
   */
  Hashtable<String, Object> getPropertiesHashtable() {
    return msg_properties;
  }

  void clearPropertiesHashtable() {
    msg_properties.clear();
  }

  /**
   * True only when a set call has stored an entry under this exact name. A null or empty name is
   * rejected with IllegalArgumentException before the lookup.
   */
  public boolean propertyExists(String name) throws JMSException {
    checkPropertyName(name);
    return msg_properties.containsKey(name);
  }

  /**
   * Validation happens in two steps. checkValidObject throws IllegalArgumentException for types
   * other than boxed primitives and String, and a null value then gets error 119. The if-chain
   * picks the typed setter by class; for example, an Integer 5 goes to setIntProperty and is
   * stored as a NUMBER with code 23.
   */
  public void setObjectProperty(String name, Object value) throws JMSException {
    checkPropertyName(name);
    checkValidObject(value);
    if (value == null)
      AQjmsError.throwMsgFormatEx(119, null);

    if (value instanceof Boolean)
      setBooleanProperty(name, ((Boolean) value).booleanValue());
    else if (value instanceof Byte)
      setByteProperty(name, ((Byte) value).byteValue());
    else if (value instanceof Short)
      setShortProperty(name, ((Short) value).shortValue());
    else if (value instanceof Integer)
      setIntProperty(name, ((Integer) value).intValue());
    else if (value instanceof Long)
      setLongProperty(name, ((Long) value).longValue());
    else if (value instanceof Float)
      setFloatProperty(name, ((Float) value).floatValue());
    else if (value instanceof Double)
      setDoubleProperty(name, ((Double) value).doubleValue());
    else if (value instanceof String)
      setStringProperty(name, (String) value);
    else
      AQjmsError.throwMsgFormatEx(119, null);
  }

  void setBooleanProperty(String name, boolean value)
      throws JMSException {
    // Booleans share the NUMBER form with the integer types. Only code 20 tells them apart, and
    // the getters read them back by comparing the number with zero.
    Datum new_value = new oracle.sql.NUMBER(value);
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(20,
        new_value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);
  }

  public void setByteProperty(String name, byte value) throws JMSException {
    checkPropertyName(name);
    Datum new_value = new oracle.sql.NUMBER(value);
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(21,
        new_value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);
  }

  public void setShortProperty(String name, short value) throws JMSException {
    Datum new_value = new oracle.sql.NUMBER(value);
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(22,
        new_value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);
  }

  public void setIntProperty(String name, int value) throws JMSException {
    Datum new_value = new oracle.sql.NUMBER(value);
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(23,
        new_value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);
  }

  void setLongProperty(String name, long value) throws JMSException {
    Datum new_value = new oracle.sql.NUMBER(value);
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(24,
        new_value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);

  }

  public void setFloatProperty(String name, float value) throws JMSException {
    // Float and double use their own AQjmsPropDatum constructors, which set codes 25 and 26 and
    // keep the primitive instead of a Datum.
    AQjmsPropDatum propDatum = new AQjmsPropDatum(value);
    insertPropertyIntoTable(msg_properties, name, propDatum);
  }

  public void setDoubleProperty(String name, double value) throws JMSException {
    AQjmsPropDatum propDatum = new AQjmsPropDatum(value);
    insertPropertyIntoTable(msg_properties, name, propDatum);
  }

  void setStringProperty(String name, String value) throws JMSException {
    AQjmsPropDatum prop_datum = new AQjmsPropDatum(27,
        value);
    insertPropertyIntoTable(msg_properties, name, prop_datum);
  }

  /**
   * Hashtable.put replaces any existing entry for the name. For example, setting "x" as an int and
   * then as a string leaves only the string entry with code 27.
   */
  void insertPropertyIntoTable(Hashtable table, String name, AQjmsPropDatum value)
      throws JMSException {
    table.put(name, value);
  }

  /**
   * Only null and "" are refused; whitespace or any other text is accepted as a name.
   */
  void checkPropertyName(String name) {
    if (name == null || name.equals(""))
      throw new java.lang.IllegalArgumentException(
          "Property name can not be null or empty string");
  }

  /**
   * Null passes this check, so setObjectProperty can report it separately as error 119. Because
   * null is accepted, value.getClass() in the message is only reached for non-null values.
   */
  void checkValidObject(Object value) {

    boolean valid;
    valid = value instanceof Boolean || value instanceof Byte || value instanceof Short
        || value instanceof Integer || value instanceof Long || value instanceof Float
        || value instanceof Double || value instanceof Character
        || value instanceof String || value == null;

    if (!valid)
      throw new java.lang.IllegalArgumentException(
          "Only objectified primitive objects and String types are "
              + "allowed. Given: " + value + " type: " + value.getClass());
  }

  /**
   * Returns a new boxed object matching the stored code, or null when the name is absent. Codes
   * backed by NUMBER are converted through Datum.intValue or longValue, which can throw
   * SQLException; that is wrapped in AQjmsMessageFormatException. Any other failure, such as a
   * cast that does not fit the stored value, is reported as error 117 with the cause attached.
   */
  public Object getObjectProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum != null) {
        value = prop_datum.getValue();
        int type = prop_datum.getType();
        switch (type) {
        case 20: {
          int boolValue = ((Datum) value).intValue();
          // A stored number above zero reads as true, so 1 gives Boolean.TRUE and 0 gives
          // Boolean.FALSE.
          Boolean bool = new Boolean(boolValue > 0);
          return bool;
        }
        case 21: {
          int byteValue = ((Datum) value).intValue();
          // The int is narrowed back to byte; a value written by setByteProperty came from a byte,
          // so the cast gives back the original.
          Byte b = new Byte((byte) byteValue);
          return b;
        }
        case 22: {
          int shortValue = ((Datum) value).intValue();
          Short s = new Short((short) shortValue);
          return s;
        }
        case 23: {
          int intValue = ((Datum) value).intValue();
          Integer i = new Integer(intValue);
          return i;
        }
        case 24:
          long longValue = ((Datum) value).longValue();
          Long l = new Long(longValue);
          return l;
        case 25: {
          float floatValue = ((Float) value).floatValue();
          Float f = new Float(floatValue);
          return f;
        }
        case 26: {
          double doubleValue = ((Double) value).doubleValue();
          Double d = new Double(doubleValue);
          return d;
        }
        case 27: {
          String str = (String) value;
          return str;
        }
        }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage(), e);
    }

    // After the switch, value is still null only when the name was absent, and that case returns
    // null. A stored value whose code matched no case leads to error 117.
    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    return null;
  }

  /**
   * An absent name yields false rather than an error. Code 20 is true for any non-zero number.
   * Code 27 goes through Boolean.valueOf, which ignores case, so "TRUE" gives true while "yes" or
   * "1" gives false. Any other code leaves value non-null and falls through to error 117.
   */
  public boolean getBooleanProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum == null) {
        return false;
      }

      value = prop_datum.getValue();
      int type = prop_datum.getType();
      switch (type) {
      case 20: {
        int val = ((Datum) value).intValue();
        return (val == 0) ? false : true;
      }
      case 27: {
        String str = (String) value;
        boolean booleanValue = Boolean.valueOf(str).booleanValue();
        return booleanValue;
      }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  /**
   * An absent name throws NumberFormatException, and a string that cannot be parsed does too. The
   * dedicated catch rethrows these unchanged, so the general catch below does not turn them into
   * error 117. For example, a stored string "300" fails Byte.parseByte because it exceeds 127.
   */
  public byte getByteProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum == null) {
        throw new java.lang.NumberFormatException("getByteProperty() -> null");
      }
      value = prop_datum.getValue();
      int type = prop_datum.getType();

      switch (type) {
      case 21: {
        int val = ((Datum) value).intValue();
        return (byte) val;
      }
      case 27: {
        String str = (String) value;
        byte byteValue = Byte.parseByte(str);
        return byteValue;
      }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (java.lang.NumberFormatException e) {
      throw e;
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  public short getShortProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum == null) {
        throw new java.lang.NumberFormatException(
            "getShortProperty() -> null");
      }
      value = prop_datum.getValue();
      int type = prop_datum.getType();

      // Byte values widen to short, so a property set with setByteProperty("n", (byte) -5) reads
      // back as -5. Wider codes such as int are not listed and end in error 117.
      switch (type) {
      case 22:
      case 21: {
        int val = ((Datum) value).intValue();
        return (short) val;
      }
      case 27: {
        String str = (String) value;
        short shortValue = Short.parseShort(str);
        return shortValue;
      }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (java.lang.NumberFormatException e) {
      throw e;
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  public int getIntProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum == null) {
        throw new java.lang.NumberFormatException("getIntProperty() -> null");
      }

      value = prop_datum.getValue();
      int type = prop_datum.getType();

      // The int, short and byte codes all widen to int through Datum.intValue. Long (24) is not
      // listed, so a long property read as int ends in error 117 rather than being truncated.
      switch (type) {
      case 23:
      case 22:
      case 21:
        return ((Datum) value).intValue();
      case 27: {
        String str = (String) value;
        int intValue = Integer.parseInt(str);
        return intValue;
      }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (java.lang.NumberFormatException e) {
      throw e;
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  public long getLongProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum == null) {
        throw new java.lang.NumberFormatException("getLongProperty() -> null");
      }

      value = prop_datum.getValue();
      int type = prop_datum.getType();

      switch (type) {
      // Code 24 needs Datum.longValue to keep the full 64-bit range. The smaller integer codes use
      // intValue and widen on return.
      case 24:
        return ((Datum) value).longValue();
      case 23:
      case 22:
      case 21:
        return ((Datum) value).intValue();
      case 27: {
        String str = (String) value;
        long longValue = Long.parseLong(str);
        return longValue;
      }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (java.lang.NumberFormatException e) {
      throw e;
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  /**
   * Here an absent name does not throw NumberFormatException: value stays null and the method ends
   * with NullPointerException. No SQLException handler is present because no Datum method is
   * called. Failures from Float.parseFloat reach the general handler and become error 117.
   */
  public float getFloatProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum != null) {
        value = prop_datum.getValue();
        int type = prop_datum.getType();
        switch (type) {
        case 25: {
          return ((Float) value).floatValue();
        }
        case 27: {
          String str = (String) value;
          float floatValue = Float.parseFloat(str);
          return floatValue;
        }
        }
      }
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }
    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  public double getDoubleProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;

    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum != null) {
        value = prop_datum.getValue();
        int type = prop_datum.getType();
        switch (type) {
        // A float property widens to double, so 0.1f reads back as 0.10000000149011612, the
        // float's exact binary value, not 0.1.
        case 25: {
          float floatValue = ((Float) value).floatValue();
          return floatValue;
        }
        case 26:
          return ((Double) value).doubleValue();
        case 27: {
          String str = (String) value;
          double doubleValue = Double.parseDouble(str);
          return doubleValue;
        }
        }
      }
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }
    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    throw new NullPointerException();
  }

  /**
   * Every stored code can be rendered as text, so only a missing name returns null. Booleans
   * become "true" or "false" by the same above-zero test as getObjectProperty. NUMBER-backed
   * integers use Datum.stringValue, and float and double use their wrapper's toString. The default
   * branch treats any other code, including 27, as a String.
   */
  public String getStringProperty(String name)
      throws JMSException {

    AQjmsPropDatum prop_datum = null;
    Object value = null;
    checkPropertyName(name);
    try {
      prop_datum = (AQjmsPropDatum) msg_properties.get(name);
      if (prop_datum != null) {
        value = prop_datum.getValue();
        int type = prop_datum.getType();
        switch (type) {
        case 20: {
          int val = ((Datum) value).intValue();
          if (val > 0) {
            return "true";
          } else {
            return "false";
          }
        }
        case 21:
        case 22:
        case 23:
        case 24:
          return ((Datum) value).stringValue();
        case 25:
          return (((Float) value).toString());
        case 26:
          return (((Double) value).toString());
        default: {
          String str = (String) value;
          return str;
        }
        }
      }
    } catch (SQLException sq_ex) {
      throw new oracle.jakarta.jms.AQjmsMessageFormatException(sq_ex);
    } catch (Exception e) {
      AQjmsError.throwMsgFormatEx(117, e.getMessage());
    }

    if (value != null)
      AQjmsError.throwMsgFormatEx(117, null);
    return null;
  }
}
