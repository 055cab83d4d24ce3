/*
 * Holds a bytes message body in one of two states chosen by accessMode. In write-only state,
 * values are appended through a DataOutputStream into an in-memory buffer. In read-only state, a
 * DataInputStream walks a fixed byte array. The no-argument constructor starts in write mode and
 * the byte-array constructor in read mode; reset is the only path from writing to reading, and
 * nothing switches back. Each read method throws WrongAccessModeException in write mode and each
 * write method does so in read mode, so a written body must be reset before it can be read, while
 * flush hands out the current bytes in either mode without changing it.
 */
package oracle.jakarta.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class BytesMsgEntity extends MsgEntity
{
    /**
     * Either Constants.MESSAGE_ACCESS_READONLY (0) or MESSAGE_ACCESS_WRITEONLY (1); decides which
     * of the stream fields below are in use.
     */
    private int accessMode;
    /**
     * The read-mode body; in write mode it stays null until flush or reset takes a snapshot of
     * byteOutput.
     */
    private byte data[];
    private DataInputStream dataInput;
    private ByteArrayOutputStream byteOutput;
    /**
     * Wraps byteOutput, so every write lands in its buffer in the big-endian DataOutput form;
     * writeInt(1), for example, adds the four bytes 0, 0, 0, 1.
     */
    private DataOutputStream dataOutput;

    BytesMsgEntity()
    {
        this.byteOutput = new ByteArrayOutputStream();
        this.dataOutput = new DataOutputStream(byteOutput);
        this.accessMode = Constants.MESSAGE_ACCESS_WRITEONLY;
    }
    
    /**
     * Reads start at offset 0 of the given array, and the array is kept as data so that reset can
     * restart from its beginning.
     */
    BytesMsgEntity(byte[] data)
    {
        this.data = data;
        this.dataInput = new DataInputStream(new ByteArrayInputStream(data));
        this.accessMode = Constants.MESSAGE_ACCESS_READONLY;
    }
 
    /**
     * Closes only the streams of the current mode and sets them and data to null, so clean is the
     * last call an entity should receive.
     */
    void clean() throws IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            if (dataInput != null)
            {
                dataInput.close();
                dataInput = null;
            }
            data = null;
        }
        else
        {
            if (dataOutput != null) {
              dataOutput.close();
              dataOutput = null;
            }
            if (byteOutput != null) {
              byteOutput.close();
              byteOutput = null;
            }
            data = null;
        }
    }

    int getMode()
    {
        return accessMode;
    }

    /**
     * In read mode this rewinds by building a fresh DataInputStream over the same data. In write
     * mode it closes the writer, takes its bytes as data and switches to read mode, so a body
     * written with writeShort(7) and then reset gives 7 from readShort.
     */
    void reset() throws IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            dataInput.close();
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
        }
        else
        {
            dataOutput.close();
            data = byteOutput.toByteArray();
            dataOutput = null;
            byteOutput = null;
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            accessMode = Constants.MESSAGE_ACCESS_READONLY;
        }
    }

    /**
     * In write mode this copies what has been written so far into data and leaves writing
     * possible, so a later flush also holds later writes; in read mode it returns the array as
     * given, however far reading has got.
     */
    byte[] flush() throws IOException{
        
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY) {
            data = byteOutput.toByteArray();
        }
        return data;        
    }

    byte readByte() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readByte();
    }

    short readShort() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readShort();
    }
   
    int readInt() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readInt();
    }

    long readLong() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readLong();
    }
     
    float readFloat() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readFloat();
    }
  
    double readDouble() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readDouble();
    }

    boolean readBoolean() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readBoolean();
    }
 
    /**
     * Gives 0 to 255, so a stored byte -1 comes back as 255 here but as -1 through readByte.
     */
    int readUnsignedByte() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readUnsignedByte();
    }
 
    /**
     * Range 0 to 65535; the two bytes 0xFF 0xFF give 65535 here, where readShort would give -1.
     */
    int readUnsignedShort() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readUnsignedShort();
    }

    /**
     * Fills as much of the buffer as the stream has left and returns that count, or -1 at end of
     * stream; with 3 bytes left, a 10-byte buffer returns 3.
     */
    int readBytes(byte[] data) throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY) {
            throw new WrongAccessModeException();
        }
        try {
            return dataInput.read(data);
        } catch (java.io.EOFException eofe) {
            return -1;
        }    
    }

    char readChar() throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        return dataInput.readChar();
    }

    /**
     * End of stream yields null instead of an exception, which BytesMsgHandler.read_utf turns into
     * a null CLOB; strings use the DataInput modified UTF-8 form with a two-byte length prefix.
     */
    String readUTF() throws WrongAccessModeException, IOException{
        if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
        {
            throw new WrongAccessModeException();
        }
        try {
            return dataInput.readUTF();
        } catch (java.io.EOFException eofe) {
            return null;
        }    
    }
    
    void writeByte(byte value) throws WrongAccessModeException, IOException
    {     
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeByte(value);        
    }
   
    void writeShort(short value) throws WrongAccessModeException, IOException
    {     
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeShort(value);
    }

    void writeInt(int value) throws WrongAccessModeException, IOException
    {  
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeInt(value);
    } 

    void writeLong(long value) throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeLong(value);
    }

    void writeFloat(float value) throws WrongAccessModeException, IOException
    {  
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeFloat(value);
    }
  
    void writeDouble(double value) throws WrongAccessModeException, IOException
    {  
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeDouble(value);
    } 

    void writeBoolean(boolean value) throws WrongAccessModeException, IOException
    {  
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeBoolean(value);
    } 

    /**
     * Appends length bytes of value starting at offset; an out-of-range offset or length raises
     * IndexOutOfBoundsException from the underlying ByteArrayOutputStream.
     */
    void writeBytes( byte[] value, int offset, int length) throws WrongAccessModeException, IOException
    {
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)   
        {
            throw new WrongAccessModeException();
        }
        dataOutput.write(value, offset, length);
    }

    void writeChar(char value) throws WrongAccessModeException, IOException
    { 
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
        }
        dataOutput.writeChar(value);
    }

    /**
     * writeUTF throws UTFDataFormatException when the encoded string needs more than 65535 bytes.
     */
    void writeUTF(String value) throws WrongAccessModeException, IOException    
    {
        if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
        {
            throw new WrongAccessModeException();
            
        }
        dataOutput.writeUTF(value);
    }
}
