/*
 * Abstract body of a map, bytes or stream message, built by a factory that picks the subclass from
 * a type code; a null byte array gives an empty body, otherwise the bytes are decoded.
 */
package oracle.jakarta.jms.plsql;

import java.io.IOException;

/**
 * Represent the message entity, the body of a MapMessage, BytesMessage
 * or StreamMessage.
 */
abstract class MsgEntity {

  final static int MAP_MESSAGE = 3;

  final static int BYTES_MESSAGE = 1;

  final static int STREAM_MESSAGE = 2;

  static MsgEntity createMsgEntity(final int msgType, final byte[] data)
      throws IOException, ClassNotFoundException{
    switch (msgType) {
    case BYTES_MESSAGE:
      return (data == null ? new BytesMsgEntity() : new BytesMsgEntity(data));
    case STREAM_MESSAGE:
      return (data == null ? new StreamMsgEntity() : new StreamMsgEntity(data));
    case MAP_MESSAGE:
      return (data == null ? new MapMsgEntity() : new MapMsgEntity(data));
    }
    // Codes other than the three constants give null.
    return null;
  }

  abstract void clean() throws IOException;

}
