/*
 * Static entry points, with PL/SQL-style names and out-parameters passed as one-element arrays,
 * that operate on bytes message bodies kept in one shared MsgStore keyed by integer id. Each call
 * looks up a BytesMsgEntity by id, does one step and returns 0 on success or the code from
 * ExceptionHandler.getErrorCode, which also records non-JmsPlsException failures for a later
 * get_exception. A body is created by prepare or clear_body, filled by the write_ methods,
 * switched to reading with reset, read with the read_ methods, exported with flush and released
 * with clean or clean_all. Large values travel as BLOB or CLOB objects created on ResourceMgr's
 * connection.
 */
package oracle.jakarta.jms.plsql;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;

public class BytesMsgHandler 
{
    /**
     * Store created for Constants.JMS_BYTES_MESSAGE and shared by every call in this class.
     */
    private static MsgStore msgStore = new MsgStore(Constants.JMS_BYTES_MESSAGE);

    /**
     * A negative id uses the store's createMsgEntity overload without an id, while any other id
     * goes to the overload that takes it; the id the store returns is written to new_id[0].
     */
    public static int prepare(int id,
                              int[] new_id,
                              byte[] bytes_raw,
                              oracle.jdbc.OracleBlob bytes_lob)
    {
        try
        {
            byte [] data = null;
            // bytes_raw wins when both sources are given, and with neither, null goes to the
            // store; LOB positions are 1-based, so getBytes(1, length) copies the whole BLOB, with
            // its length cast to int.
            if (bytes_raw != null) data = bytes_raw;
            else if  (bytes_lob != null) 
                data = bytes_lob.getBytes(1, (int)bytes_lob.length());

            if (id < 0) new_id[0] = msgStore.createMsgEntity(data);
            else new_id[0] = msgStore.createMsgEntity(id, data);
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }
	
    /**
     * Same id rule as prepare but with no body bytes; the id returned by the store goes to
     * new_id[0].
     */
    public static int clear_body(int id, int[] new_id)
    {
        try
        {
            if (id < 0) new_id[0] = msgStore.createMsgEntity();
            else new_id[0] = msgStore.createMsgEntity(id);
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }
		
    public static int get_mode(int id, int[] mode)
    {
        try
        {
            // A store entry that is not a BytesMsgEntity fails this cast, and the
            // ClassCastException is reported as ERROR_JAVA_EXCEPTION.
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            mode[0] = entity.getMode();
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;        
    }

    public static int reset(int id)
    {
        try
        {
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            entity.reset();
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }

    /**
     * bytes_len[0] always gets the body length, but only one of bytes_raw[0] and bytes_blob[0] is
     * filled: up to MAX_BYTES_RAW (2000) bytes go out as a raw array and longer bodies go into a
     * BLOB, so 2000 bytes come back raw and 2001 bytes use the BLOB.
     */
    public static int flush(int id, int[] bytes_len, byte[][] bytes_raw, oracle.jdbc.OracleBlob[] bytes_blob)
    {
        try
        {
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            byte [] data = entity.flush();
            bytes_len[0] = data.length;

            if(data.length > Constants.MAX_BYTES_RAW)
            {
                //It needs to use a temporary blob.
                if(bytes_blob[0] == null)
                    bytes_blob[0] = (oracle.jdbc.OracleBlob)ResourceMgr.getConnection().createBlob();
                else bytes_blob[0].truncate(0);
                // A BLOB passed in is emptied with truncate(0) first so that no old content past
                // the new length remains; position 1 is the first byte.
                bytes_blob[0].setBytes(1, data);
            } 
            else
            {
                bytes_raw[0] = data;  
            }
            
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }

	

    public static int clean(int id)
    {
        try
        {
            msgStore.cleanMsgEntity(id);
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }

    public static int clean_all()
    {
        try
        {
            msgStore.cleanAllMsgEntity();
        }
        catch (Throwable t)
        {
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }
    
    /**
     * type picks which DataInput reader decodes the next bytes; DATA_TYPE_CHARACTER, STRING, BYTES
     * or any unlisted code raises InternalException, which getErrorCode maps to
     * ERROR_JAVA_EXCEPTION (-24197). End of stream is not an error: value[0] becomes null and 0 is
     * returned, so a caller detects the end by a null value.
     */
    public static int read_number(int id, oracle.sql.NUMBER[] value, int type)
    {        
        try {
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);        
            switch(type) {
                case Constants.DATA_TYPE_BYTE: value[0] = new oracle.sql.NUMBER(entity.readByte()); break;
                case Constants.DATA_TYPE_UNSIGNED_BYTE: value[0] = new oracle.sql.NUMBER(entity.readUnsignedByte()); break;
                case Constants.DATA_TYPE_UNSIGNED_SHORT: value[0] = new oracle.sql.NUMBER(entity.readUnsignedShort()); break;
                case Constants.DATA_TYPE_SHORT: value[0] = new oracle.sql.NUMBER(entity.readShort()); break;
                case Constants.DATA_TYPE_INTEGER: value[0] = new oracle.sql.NUMBER(entity.readInt()); break;
                case Constants.DATA_TYPE_LONG: value[0] = new oracle.sql.NUMBER(entity.readLong()); break;
                case Constants.DATA_TYPE_FLOAT: value[0] = new oracle.sql.NUMBER(entity.readFloat());  break;
                case Constants.DATA_TYPE_DOUBLE: value[0] = new oracle.sql.NUMBER(entity.readDouble()); break;       
                case Constants.DATA_TYPE_BOOLEAN: value[0] = new oracle.sql.NUMBER(entity.readBoolean()); break;
                default: throw new InternalException();
            }
        }
        catch(java.io.EOFException eofe) {
            value[0]=null;
            return 0;
        }  
        catch (Throwable t) {         
            return ExceptionHandler.getErrorCode(t);            
        }

        return 0;   
    }     
    /**
     * Reads up to length bytes into a new buffer, and readLen[0] gets the count taken from the
     * stream; -1 means end of stream and leaves value[0] null, otherwise the buffer goes into a
     * reused or new BLOB as in flush. A negative length fails the array allocation and is reported
     * as an error code.
     */
    public static int read_bytes(int id,OracleBlob[] value,int length,int[] readLen)
    {
        try {
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            byte[] data = new byte[length];
            readLen[0] = entity.readBytes(data);
            if (readLen[0] == -1)
              value[0] = null;
            else {
              if (value[0] == null)
                  value[0] = (oracle.jdbc.OracleBlob)ResourceMgr.getConnection().createBlob();
              else value[0].truncate(0);
              value[0].setBytes(1, data);
            }
        }
        catch (Throwable t) { 
            return ExceptionHandler.getErrorCode(t);
        }
        return 0;
    }
    /**
     * Reads one two-byte char and returns it as a one-character string; end of stream gives null
     * with return code 0.
     */
    public static int read_char(int id,String[] value)
    { 
        try {           
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            value[0] = String.valueOf(entity.readChar());
         } 
         catch(java.io.EOFException eofe) 
         {
            value[0]=null;
            return 0;
         }  
         catch (Throwable t) 
         {
            return ExceptionHandler.getErrorCode(t);
         }
         return 0;    
    }
    /**
     * A null from readUTF means end of stream and leaves value[0] null; otherwise the text
     * replaces the content of the caller's CLOB, or of a new one, from position 1.
     */
    public static int read_utf(int id,OracleClob[] value)
    { 
        try {           
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            
            String data = entity.readUTF();
            if (data == null)
                value[0] = null;
            else {
              if (value[0] == null)
                  value[0] = (oracle.jdbc.OracleClob) ResourceMgr.getConnection().createClob();
              else value[0].truncate(0);
              value[0].setString(1, data);
            }
         }  
         catch (Throwable t) 
         {
            return ExceptionHandler.getErrorCode(t);
         }
        
        return 0;
    }
    /**
     * Mirrors read_number without the unsigned codes, so DATA_TYPE_UNSIGNED_BYTE or UNSIGNED_SHORT
     * raise InternalException here; the NUMBER is narrowed by its own byteValue, shortValue and
     * similar methods before being written at the chosen width.
     */
    public static int write_number(int id,oracle.sql.NUMBER value,int type)
    {try {
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);        
            switch(type) {
                case Constants.DATA_TYPE_BYTE: entity.writeByte(value.byteValue()); break;
                case Constants.DATA_TYPE_SHORT: entity.writeShort(value.shortValue()); break;
                case Constants.DATA_TYPE_INTEGER: entity.writeInt(value.intValue()); break;
                case Constants.DATA_TYPE_LONG: entity.writeLong(value.longValue()); break;
                case Constants.DATA_TYPE_FLOAT: entity.writeFloat(value.floatValue());  break;
                case Constants.DATA_TYPE_DOUBLE: entity.writeDouble(value.doubleValue()); break;       
                case Constants.DATA_TYPE_BOOLEAN: entity.writeBoolean(value.booleanValue()); break;
                default: throw new InternalException();
            }
        }
        catch (Throwable t) {         
            return ExceptionHandler.getErrorCode(t);            
        }
        return 0;
    }
    /**
     * A null array is a successful no-op that does not look up the id, so an invalid id goes
     * unreported in that case.
     */
    public static int write_bytes(int id, byte value[], int offset, int length)
    {
        try {
            if (value == null)
                return 0;
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            entity.writeBytes(value, offset, length);
        } catch (Throwable t) {
            return ExceptionHandler.getErrorCode(t);                
        }

        return 0;
    }
    public static int write_bytes(int id,OracleBlob value,int offset,int length)    
    {
        
        try {
            if (value == null)
                return 0;
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            // offset is 0-based here while LOB positions are 1-based, hence offset + 1 below; with
            // a 10-byte BLOB, offset 5 and length 5 read positions 6 to 10, while offset 5 and
            // length 6 fail with IndexOutOfBoundsException.
            if (offset + length > value.length())
              throw new IndexOutOfBoundsException();
            byte[] data = value.getBytes(offset + 1, length);
            entity.writeBytes(data, 0, length);
        } catch (Throwable t) {
            return ExceptionHandler.getErrorCode(t);                
        }

        return 0;
    }
   
    /**
     * Only the first character is written, so "ab" writes just 'a'; null or empty strings are
     * skipped without an id lookup.
     */
    public static int write_char(int id,String value)
    {
         try 
            {
               if(value != null && value.length()>0){
                  oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
                  entity.writeChar(value.charAt(0));
               }
            }
            catch (Throwable t)
            {
                return ExceptionHandler.getErrorCode(t);
            }
            return 0;
        
    }
    public static int write_utf(int id,String value)
    {
        try {
            if (value == null)
                return 0;
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            entity.writeUTF(value);
         } catch (Throwable t) {
                return ExceptionHandler.getErrorCode(t);                
        }

        return 0;
    }
    /**
     * The CLOB's whole content, read from position 1, is written as one UTF string and is
     * therefore bound by writeUTF's 65535-byte limit.
     */
    public static int write_utf(int id,OracleClob value)
    {
        try {
            if (value == null)
                return 0;
            oracle.jakarta.jms.plsql.BytesMsgEntity entity = (oracle.jakarta.jms.plsql.BytesMsgEntity) msgStore.getMsgEntity(id);
            entity.writeUTF(value.getSubString(1, (int)value.length()));
        } catch (Throwable t) {
            return ExceptionHandler.getErrorCode(t);                
        }

        return 0;
    }
}
