/*
 * Exposes stream-message operations to PL/SQL as static methods that each return 0 on success or
 * the code from ExceptionHandler.getErrorCode on any Throwable, and pass results back through
 * one-element arrays. Message entities live in the shared msgStore under int ids: prepare and
 * clear_body create or rebuild an entity and hand its id back through new_id, and the other
 * methods take that id, look the entity up and cast it to StreamMsgEntity. Read methods turn
 * stored Java values into SQL types through TypeConversion, write methods go the other way, and
 * flush returns the body as RAW or BLOB bytes.
 */
package oracle.jakarta.jms.plsql;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleStruct;
import oracle.sql.NUMBER;

/**
 * This class implements the interface for stream message(for PLSQL).
 *
 */
public class StreamMsgHandler
{
  /**
   * One static store shared by every call in this class loader, so entities created by one call
   * stay reachable by id in later calls until clean or clean_all removes them.
   */
  private static MsgStore msgStore = new MsgStore(2);
  
  /**
   * When both bytes_raw and bytes_lob are given, only bytes_raw is used; when both are null, data
   * stays null and is still passed on. new_id needs at least one element.
   */
  public static int prepare(int id, int[] new_id, byte[] bytes_raw, OracleBlob bytes_lob)
  {
    try {
      byte[] data = null;
      // The LOB is read whole from position 1, since LOB offsets are 1-based; its long length is
      // cast to int.
      if (bytes_raw != null) data = bytes_raw;
      else if (bytes_lob != null) data = bytes_lob.getBytes(1, (int) bytes_lob.length());
  
      // A negative id asks the store to allocate a new id, and any other id is passed through to
      // the store.
      if (id < 0)
        new_id[0] = msgStore.createMsgEntity(data);
      else
        new_id[0] = msgStore.createMsgEntity(id, data);
      return 0;
    }
    catch (Throwable t) {
      // Catching Throwable, including Errors, means nothing propagates to the PL/SQL caller; every
      // failure becomes a numeric code.
      return ExceptionHandler.getErrorCode(t);
    }
  }


  /**
   * Uses the same negative-id rule as prepare, but creates the entity without any body data.
   */
  public static int clear_body(int id, int[] new_id)
  {
    try {
      if (id < 0)
        new_id[0] = msgStore.createMsgEntity();
      else
        new_id[0] = msgStore.createMsgEntity(id);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int get_mode(int id, int[] mode)
  {
    try {
      // The cast fails with ClassCastException if the id maps to an entity of another kind, and
      // that failure is returned as an error code.
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      mode[0] = entity.getMode();
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int reset(int id)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      entity.reset();
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  /**
   * bytes_len is always set to the data length. Only one of bytes_raw and bytes_blob is written,
   * and the other keeps what the caller passed in.
   */
  public static int flush(int id, int[] bytes_len, byte[][] bytes_raw, 
      OracleBlob[] bytes_blob)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      byte[] data = entity.flush();

      // payloads up to 2000 bytes go back as RAW, larger ones as BLOB
      bytes_len[0] = data.length;
      // The test is strictly greater, so a payload exactly at MAX_BYTES_RAW still goes back as
      // RAW.
      if (data.length > Constants.MAX_BYTES_RAW)
      {
        // A caller-supplied BLOB is reused after truncating it to zero; without that, writing 3000
        // bytes over an old 5000-byte BLOB would leave bytes 3001 to 5000 behind.
        if (bytes_blob[0] == null)
          bytes_blob[0] =
              (OracleBlob) ResourceMgr.getConnection().createBlob();
        else
          bytes_blob[0].truncate(0);
        bytes_blob[0].setBytes(1, data);
      }
      else
        bytes_raw[0] = data;

      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }    
  }


  public static int clean(int id)
  {
    try {
      msgStore.cleanMsgEntity(id);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int clean_all()
  {
    try {
      msgStore.cleanAllMsgEntity();
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int read_object(int id,
      OracleStruct[] value, int[] nullInd)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      Object objValue = entity.readObject();
      TypeConversion.objToJmsValue(objValue, value, nullInd);
      return 0;
    }
    catch (Throwable t) {
      // On failure the outputs are still set to a null JMS value so the caller sees defined out
      // parameters. The inner catch swallows any failure here so the original error's code is
      // returned.
      try {
        nullInd[0] = 1; 
        value[0] = TypeConversion.getNullSTRUCT();
      }
      catch (Throwable _t) {}
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int read_number(int id,
      NUMBER[] value, int type)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The same type code goes to readObject and to objToNumber, so the object's class matches
      // the cast objToNumber applies; a null object yields a null NUMBER.
      Object objValue = entity.readObject(type);
      value[0] = TypeConversion.objToNumber(objValue, type);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int read_bytes(int id, OracleBlob[] value)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The literal 9 matches the type id objToJmsValue writes for byte[] values; a null result
      // sets the output to null rather than an empty BLOB.
      Object objValue = entity.readObject(9);
      if (objValue == null) {
        value[0] = null;
        return 0;
      }

      byte[] data = (byte[]) objValue;
      // Reuses or creates the BLOB the same way flush does, truncating first so no old content
      // remains.
      if (value[0] == null)
        value[0] = 
          (OracleBlob) ResourceMgr.getConnection().createBlob();
      else
        value[0].truncate(0);
      value[0].setBytes(1, data);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int read_char(int id, String[] value)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The literal 7 matches the type id objToJmsValue uses for Character, and the single
      // character comes back as a one-character String.
      Object objValue = entity.readObject(7);
      if (objValue == null) {
        value[0] = null;
        return 0;
      }
      value[0] = ((Character)objValue).toString();
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int read_string(int id, OracleClob[] value)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The literal 8 matches the type id used for String; the CLOB is reused after truncation, or
      // created when the caller passed none.
      Object objValue = entity.readObject(8);
      if (objValue == null) {
        value[0] = null;
        return 0;
      }

      String data = (String) objValue;
      if (value[0] == null)
        value[0] = 
          (OracleClob) ResourceMgr.getConnection().createClob();
      else
        value[0].truncate(0);
      value[0].setString(1, data);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_number(int id, NUMBER value, int type)
  {
    try {
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The PL/SQL NUMBER is first turned into the Java wrapper chosen by type, so the entity
      // stores a Byte, Short, Integer and so on.
      entity.writeObject(TypeConversion.numberToObj(value, type));
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_bytes(int id, byte[] value, int offset, int length)
  {
    try {
      // A null array is silently ignored and reported as success.
      if (value == null) return 0;
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);

      // The whole array is written without copying. Otherwise only the slice is copied: for a
      // 10-byte array with offset 2 and length 5, bytes 2 to 6 are written, and out-of-range
      // values make arraycopy throw, which becomes an error code.
      if ((offset == 0) && (length == value.length))
        entity.writeObject(value);
      else {
        byte[] new_value = new byte[length];
        System.arraycopy(value, offset, new_value, 0, length);
        entity.writeObject(new_value);
      }
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_bytes(int id, OracleBlob value, int offset, int length)
  {
    try {
      if (value == null) return 0;
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);

      // offset is 0-based here: with offset 4, length 8 and a 10-byte BLOB, 12 > 10 throws before
      // any read.
      if (offset + length > value.length())
        throw new IndexOutOfBoundsException();

      // Adding 1 turns the 0-based offset into the 1-based LOB position.
      byte[] data = value.getBytes(offset+1, length);
      entity.writeObject(data);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_char(int id, String value)
  {
    try {
      // A null or empty string writes nothing. For longer strings only the first character is
      // written, so "abc" stores 'a'.
      if ((value != null) && (value.length() > 0))
      {
        StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
        entity.writeObject(new Character(value.charAt(0)));
      }
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_string(int id, String value)
  {
    try {
      // A null string is ignored and reported as success.
      if (value == null) return 0;
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      entity.writeObject(value);
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }


  public static int write_string(int id, OracleClob value)
  {
    try {
      if (value == null) return 0;
      StreamMsgEntity entity = (StreamMsgEntity) msgStore.getMsgEntity(id);
      // The whole CLOB is read into one String from position 1, with its length cast to int.
      entity.writeObject(value.getSubString(1, (int) value.length()));
      return 0;
    }
    catch (Throwable t) {
      return ExceptionHandler.getErrorCode(t);
    }
  }

}
