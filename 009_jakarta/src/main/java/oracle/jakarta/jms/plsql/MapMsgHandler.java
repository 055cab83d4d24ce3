package oracle.jakarta.jms.plsql;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

/**
 * Public handler for JmsMapMessage operations.
 */
public class MapMsgHandler {

    /** Message store. */
  private static MsgStore msgStore;

  static {
    // One store serves all map bodies, so every id handed out by this class refers to a
    // MapMsgEntity slot.
    msgStore = new MsgStore(MsgEntity.MAP_MESSAGE); 
  }


  /** Construct a map message from the given RAW or BLOB bytes, or an empty one
   *  if both are null. Put down the new_id. 
   */
  public static int prepare(final int id, final int[] new_id, final byte[] bytes_raw,
      final OracleBlob bytes_lob) {
    // Every handler returns 0 on success and maps any Throwable to an error code, so nothing is
    // thrown to the PL/SQL caller. Results go back through one-element arrays.
    try {
      byte data[] = null;
    // RAW takes precedence when both are given. When both are null, data stays null and an empty
    // map is created.
    if (bytes_raw != null)
      data = bytes_raw;
    else if (bytes_lob != null)
      data = bytes_lob.getBytes(1, (int)bytes_lob.length());
      // A negative id takes the lowest free slot. Otherwise the given slot is reused, and any body
      // already there is cleaned first.
      if (id < 0)
      new_id[0] = msgStore.createMsgEntity(data);
      else
      new_id[0] = msgStore.createMsgEntity(id, data);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Reset to empty body, and set up the new_id. */
  public static int clear_body(final int id, final int[] new_id) {
    try {
      // The same slot rule as prepare applies, but with no data, so the new map is empty.
      if (id < 0)
        new_id[0] = msgStore.createMsgEntity();
      else
        new_id[0] = msgStore.createMsgEntity(id);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Put down the whole byte array of current map. Up to 2000 bytes in RAW, larger in LOB.
   */
  public static int flush(final int id, final int[] bytes_len, final byte[][] bytes_raw,
      final OracleBlob[] bytes_blob) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      byte[] data = entity.flush();
      bytes_len[0] = data.length;
      // Only bodies longer than MAX_BYTES_RAW go to the BLOB. At or below that length only
      // bytes_raw is set, and bytes_len tells the caller which of the two to read.
      if (data.length > Constants.MAX_BYTES_RAW)
      {
        // A BLOB passed in by the caller is reused. It is truncated first so a shorter body leaves
        // no stale tail bytes.
        if (bytes_blob[0] == null) {
          bytes_blob[0] =
              (OracleBlob) ResourceMgr.getConnection().createBlob();
        } else {
          bytes_blob[0].truncate(0);
        }
          bytes_blob[0].setBytes(1, data);
      } else
          bytes_raw[0] = data;
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  public static int clean(final int id) {
    try {
      msgStore.cleanMsgEntity(id);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  /** Clean all. */
  public static int clean_all() {
    try {
      msgStore.cleanAllMsgEntity();
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get the number of items in map. */
  public static int get_size(final int id, final int[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      value[0] = entity.size();
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /**
   * Get the whole names in the map.
   */
  public static int get_names(final int id,
      final OracleArray[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      String[] names = entity.getNames();
      value[0] = TypeConversion.arrayToARRAY(names);
      return 0;
    } catch (Throwable t) {
      // value[0] is set to a typed null array on failure, and errors from building it are dropped
      // so the original error code is returned.
      try {
        value[0] = TypeConversion.getNullARRAY();
      } catch (Throwable t2) {}
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get the range of names in the map, between offset and offset+length-1.
   *  @param offset means the offset position of names in the map. The first name
   *  is 0th, second is 1st, so and so forth.
   *  @param length means the length of names.
   *  @param retrieved means the number of names retrieved successfully.
   */
  public static int get_names(final int id,
      final OracleArray[] value, final int offset, final int length,
      final int[] retrieved) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      String[] names =
          entity.getNames(offset, length, retrieved);
      value[0] = TypeConversion.arrayToARRAY(names);
      return 0;
    } catch (Throwable t) {
      try {
        // The count is reset so the caller does not read a stale number after a failure.
        retrieved[0] = 0;
        value[0] = TypeConversion.getNullARRAY();
      } catch (Throwable t2) {}
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Check whether there is an item <code>name</code> in the map. */
  public static int item_exists(final int id, final String name,
      final NUMBER[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      value[0] = new NUMBER(entity.itemExists(name));
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get item. The value will be an object. */
  public static int get_object(final int id, final String name,
      final OracleStruct[] value, final int[] nullInd) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      Object objValue = entity.get(name);
      TypeConversion.objToJmsValue(objValue,
          value, nullInd);
      return 0;
    } catch (Throwable t) {
      try {
        // A null indicator of 1 marks the returned struct as null.
        nullInd[0] = 1;
        value[0] = TypeConversion.getNullSTRUCT();
      } catch (Throwable t2) {}
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /**
   * Get item. The value will be a number. The type of the number will
   * be specified by <code>type</code>; type must be a number type.
   */
  public static int get_number(final int id, final String name,
      final NUMBER[] value, final int type) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      Object objValue = entity.get(name, type);
      value[0] = TypeConversion.objToNumber(objValue, type);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get item. The value will be a byte array. */
  public static int get_bytes(final int id, final String name,
      final OracleBlob[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // 9 is the type code for bytes
      Object objValue = entity.get(name, 9);
      // A missing or null item yields a null BLOB, not an empty one.
      if (objValue == null) {
        value[0] = null;
        return 0;
      } else {
          byte[] data = (byte[]) objValue;
          // Same reuse-and-truncate rule as in flush.
          if (value[0] == null) {
            value[0] = (OracleBlob) ResourceMgr.getConnection().createBlob();
          } else {
            value[0].truncate(0);
          }
          value[0].setBytes(1, data);
        return 0;
      }
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get item. The value will be a character. */
  public static int get_char(final int id, final String name,
      final String[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // 7 is the type code for char
      Object objValue = entity.get(name, 7);
      if (objValue == null)
        value[0] = null;
      else
        value[0] = ((Character) objValue).toString();
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Get item. The value will be a string. */
  public static int get_string(final int id, final String name,
      final OracleClob[] value) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // 8 is the type code for string
      Object objValue = entity.get(name, 8);
      if(objValue == null){
        value[0] = null;
        return 0;
      } else {
        String data = (String) objValue;
        if (value[0] == null) {
          value[0] = (OracleClob) ResourceMgr.getConnection().createClob();
        }
        else {
          value[0].truncate(0);
        }
        value[0].setString(1, data);
        return 0;
      }
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Set the number item. The type of number is given by <code>type</code>. */
  public static int set_number(final int id, final String name,
      final NUMBER value, final int type) {
    try {
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      entity.set(name, TypeConversion.
          numberToObj(value, type));
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Set the bytes item to <code>length</code> bytes of <code>value</code> starting
   * at <code>offset</code>. The array itself is taken if it is used whole.
   */
  public static int set_bytes(final int id, final String name,
      final byte[] value, final int offset, final int length) {
    try {
      // A null value is a no-op; the item is neither set nor removed.
      if (value == null)
        return 0;
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // A whole-array range stores the array as passed. A partial range copies it, e.g. offset 2
      // and length 3 of a 10-byte array copy bytes 2 to 4.
      if (offset == 0 && length == value.length) {
        entity.set(name, value);
      } else {
        byte[] new_value = new byte[length];
        System.arraycopy(value, offset, new_value, 0, length);
        entity.set(name, new_value);
      }
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** The item is a BLOB. */
  public static int set_bytes(final int id, final String name,
      final OracleBlob value, final int offset, final int length) {
    try {
      if (value == null)
        return 0;
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // offset counts from 0 while BLOB positions count from 1, hence offset + 1. For example,
      // offset 0 and length 5 read positions 1 to 5.
      if (offset + length > value.length())
        throw new IndexOutOfBoundsException();
      byte[] data = value.getBytes(offset + 1, length);
      entity.set(name, data);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** Set the item. */
  public static int set_char(final int id, final String name,
      final String value) {
    try {
      // A null or empty string is a no-op. Only the first character is kept, so "abc" stores 'a'.
      if (value == null || value.length() <= 0)
        return 0;
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      entity.set(name, new Character(value.charAt(0)));
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** The item is a VARCHAR2. */
  public static int set_string(final int id, final String name,
      final String value) {
    try {
      if (value == null)
        return 0;
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      entity.set(name, value);
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

  /** The item is a CLOB. */
  public static int set_string(final int id, final String name,
      final OracleClob value) {
    try {
      if (value == null)
        return 0;
      MapMsgEntity entity = (MapMsgEntity) msgStore.getMsgEntity(id);
      // The whole CLOB is read into one String, starting at position 1.
      entity.set(name, value
          .getSubString(1, (int)value.length()));
      return 0;
    } catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

}
