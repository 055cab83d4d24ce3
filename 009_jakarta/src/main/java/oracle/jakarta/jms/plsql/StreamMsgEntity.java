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

  private byte[] data;

  private ObjectInputStream objectInput;

  private ByteArrayOutputStream byteOutput;

  private ObjectOutputStream objectOutput;

  /** Construct an empty encoded message. */
  StreamMsgEntity() throws IOException {
    byteOutput = new ByteArrayOutputStream();
    objectOutput = new ObjectOutputStream(byteOutput);
    accessMode = 1;
  }

  /** Construct an encoded message based on an encoded byte array. */
  StreamMsgEntity(final byte[] data) throws IOException {
    this.data = data;
    objectInput = new ObjectInputStream(new ByteArrayInputStream(data));
    accessMode = 0;
  }

  @Override
  void clean() throws IOException {
    if (accessMode == 0) {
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
    if (accessMode == 0) {
      objectInput.close();
      objectInput = new ObjectInputStream(new ByteArrayInputStream(data));
    } else {
      objectOutput.close();
      data = byteOutput.toByteArray();
      objectOutput = null;
      byteOutput = null;

      objectInput = new ObjectInputStream(new ByteArrayInputStream(data));
      accessMode = 0;
    }
  }

  /** Flush the data at any access mode. */
  byte[] flush() throws IOException {
    if (accessMode == 1) {
      data = byteOutput.toByteArray();
    }
    return data;
  }

  /**
   * Read an object with specified type.
   */
  Object readObject(final int type) throws WrongAccessModeException,
      TypeConversionException, ClassNotFoundException, IOException {
    if (accessMode == 1) {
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
    if (accessMode == 1) {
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
    if (accessMode == 0) {
      throw new WrongAccessModeException();
    }

    objectOutput.writeObject(obj);
  }
}
