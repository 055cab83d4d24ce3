/*
 * Holds a stream message body as a Java-serialized sequence of objects, in one of two modes: a new
 * body is write-only and appends objects to an in-memory buffer, while a body built from bytes is
 * read-only and yields them in order. Calling reset turns a written body into a readable one from
 * its start, or rewinds a read one; flush returns the encoded bytes in either mode. Decoding
 * resolves only the listed number wrappers, Boolean, Character, String and byte arrays.
 */
package oracle.jakarta.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class StreamMsgEntity extends MsgEntity {

  /** 0 for read-only, 1 for write-only. */
  private int accessMode;

  /**
   * Encoded bytes; in write-only mode they are set only by flush or reset.
   */
  private byte[] data;

  private ObjectInputStream objectInput;

  private ByteArrayOutputStream byteOutput;

  private ObjectOutputStream objectOutput;

  // Classes that make up a serialized stream message body
  private static final java.util.Set<String> STREAM_BODY_CLASSES =
      new java.util.HashSet<String>(java.util.Arrays.asList(
          "java.lang.Number", "java.lang.Boolean", "java.lang.Byte", "java.lang.Short",
          "java.lang.Character", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
          "java.lang.Double", "java.lang.String", "[B"));

  /** A stream over encoded data that resolves only the classes of a stream message body. */
  private static ObjectInputStream open(final byte[] data) throws IOException {
    // Any class outside the allowed set is rejected before it is resolved, so decoding yields only
    // plain value types and other objects fail with InvalidClassException.
    return new ObjectInputStream(new ByteArrayInputStream(data)) {
      @Override
      protected Class<?> resolveClass(java.io.ObjectStreamClass desc)
          throws IOException, ClassNotFoundException {
        if (!STREAM_BODY_CLASSES.contains(desc.getName())) {
          throw new java.io.InvalidClassException(desc.getName(), "Unsupported type in stream message");
        }
        return super.resolveClass(desc);
      }
    };
  }

  /** Construct an empty encoded message. */
  StreamMsgEntity() throws IOException {
    byteOutput = new ByteArrayOutputStream();
    objectOutput = new ObjectOutputStream(byteOutput);
    accessMode = Constants.MESSAGE_ACCESS_WRITEONLY;
  }

  /** Construct an encoded message based on an encoded byte array. */
  StreamMsgEntity(final byte[] data) throws IOException {
    this.data = data;
    // Opening the object stream reads its header right away, so bytes that are not a serialized
    // stream fail in this constructor.
    objectInput = open(data);
    accessMode = Constants.MESSAGE_ACCESS_READONLY;
  }

  @Override
  void clean() throws IOException {
    // Each mode owns different streams, so only the streams of the current mode are closed.
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY) {
      if (objectInput != null) {
        objectInput.close();
        objectInput = null;
      }
      data = null;
    } else {
      if (objectOutput != null) {
        objectOutput.close();
        objectOutput = null;
      }
      if (byteOutput != null) {
        byteOutput.close();
        byteOutput = null;
      }

      data = null;
    }
  }

  int getMode() {
    return accessMode;
  }

  /** Reset the stream to the beginning. */
  void reset() throws IOException {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY) {
      objectInput.close();
      // Reopening over the kept bytes restarts reading from the first object.
      objectInput = open(data);
    } else {
      // Closing the object stream first pushes its buffered output into byteOutput, so toByteArray
      // sees every written object.
      objectOutput.close();
      data = byteOutput.toByteArray();
      objectOutput = null;
      byteOutput = null;

      objectInput = open(data);
      accessMode = Constants.MESSAGE_ACCESS_READONLY;
    }
  }

  /** Flush the data at any access mode. */
  byte[] flush() throws IOException {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY) {
      // In read-only mode the bytes given at construction or captured by reset are returned as
      // they are.
      data = byteOutput.toByteArray();
    }
    return data;
  }

  /**
   * Read an object with specified type.
   */
  Object readObject(final int type) throws WrongAccessModeException,
      TypeConversionException, ClassNotFoundException, IOException {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY) {
      throw new WrongAccessModeException();
    }

    try {
      Object objData = objectInput.readObject();
      if (objData == null) {
        return null;
      } else {
        return TypeConversion.jmsConvert(objData, type);
      }
    } catch (EOFException eofe) {
      return null;
    }
  }

  /**
   * Read an object without specified type.
   */
  Object readObject()
      throws WrongAccessModeException, ClassNotFoundException, IOException {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY) {
      throw new WrongAccessModeException();
    }

    try {
      return objectInput.readObject();
    } catch (EOFException eofe) {
      return null;
    }
  }

  /** Write an object to the stream. */
  void writeObject(final Object obj)
      throws WrongAccessModeException, IOException {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY) {
      throw new WrongAccessModeException();
    }

    objectOutput.writeObject(obj);
  }
}
