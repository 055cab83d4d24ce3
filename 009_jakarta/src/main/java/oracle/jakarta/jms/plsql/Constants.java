/*
 * Shared integer codes for message kinds, access modes, value types, error results and size
 * limits, used by the handlers and entities.
 */
package oracle.jakarta.jms.plsql;

class Constants 
{
    final static int JMS_TEXT_MESSAGE = 0;
    final static int JMS_BYTES_MESSAGE = 1;
    final static int JMS_STREAM_MESSAGE = 2;
    final static int JMS_MAP_MESSAGE = 3;
    final static int JMS_OBJECT_MESSAGE = 4;

    final static int DEFAULT_MSG_STORE_SIZE = 20;

    // message access mode
    final static int MESSAGE_ACCESS_READONLY = 0;
    final static int MESSAGE_ACCESS_WRITEONLY = 1;

    // data type
    final static int DATA_TYPE_BYTE = 0;
    final static int DATA_TYPE_SHORT = 1;
    final static int DATA_TYPE_INTEGER = 2;
    final static int DATA_TYPE_LONG = 3;
    final static int DATA_TYPE_FLOAT = 4;
    final static int DATA_TYPE_DOUBLE = 5;
    final static int DATA_TYPE_BOOLEAN = 6;
    final static int DATA_TYPE_CHARACTER = 7;
    final static int DATA_TYPE_STRING = 8;
    final static int DATA_TYPE_BYTES = 9;
    /**
     * The unsigned types can only be read: BytesMsgHandler.read_number accepts them but
     * write_number does not.
     */
    final static int DATA_TYPE_UNSIGNED_BYTE = 10;
    final static int DATA_TYPE_UNSIGNED_SHORT = 11;

    // Runtime error
    final static int ERROR_DATA_OVERFLOW = -24190;
    final static int ERROR_PROP_NAME_EXIST = -24191;
    final static int ERROR_PROP_NAME_NULL = -24192;
    final static int ERROR_EXCEED_RANGE = -24193;
    final static int ERROR_TYPE_MISMATCH = -24194;
    final static int ERROR_MAP_TOO_LARGE = -24195;
    final static int ERROR_WRONG_MODE = -24196;
    /**
     * Returned by ExceptionHandler.getErrorCode for any throwable that is not a JmsPlsException.
     */
    final static int ERROR_JAVA_EXCEPTION = -24197;
    final static int ERROR_INVALID_ID = -24198;
    final static int ERROR_STORE_OVERFLOW = -24199;
    
    /**
     * BytesMsgHandler.flush sends bodies of up to this many bytes as a raw array and longer ones
     * as a BLOB.
     */
    final static int MAX_BYTES_RAW          = 2000;
    final static int MAX_TEXT_VARCHAR       = 4000;
    /**
     * MapMsgEntity.getNames refuses maps or requested lengths above this many entries with
     * MapTooLargeException.
     */
    final static int MAX_MAP_SIZE           = 1024;
    final static int MAX_MAP_NAME_SIZE      = 200;
}
