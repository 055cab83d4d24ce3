/*
 * Holds a reference to the caller's byte array, not a copy, plus a count of valid bytes. getBytes
 * returns a fresh copy of just those bytes, and null when no data was set.
 */
package oracle.jakarta.AQ;

/**
 * RAW payload of an AQ message: a byte array and the number of its bytes that count.
 */
public class AQOracleRawPayload implements AQRawPayload
{
  private byte[] data;
  private int length;

  public AQOracleRawPayload()
  {
    data = null;
    length = 0;
  }

  public AQOracleRawPayload(byte[] input, int length)
  {
    this.data = input;
    this.length = length;
  }

  public int getStream(byte buf[], int length) throws AQException
  {
    // Copies at most the stored length: a 4-byte request on 10 stored bytes copies 4, and an empty
    // payload copies nothing and returns 0.
    int n = Math.min(length, this.length);
    if (n > 0)
      System.arraycopy(data, 0, buf, 0, n);
    return n;
  }

  public byte[] getBytes() throws AQException
  {
    if (data == null)
      return null;
    byte[] ret = new byte[length];
    System.arraycopy(data, 0, ret, 0, length);
    return ret;
  }

  public void setStream(byte input[], int length) throws AQException
  {
    if (input == null)
      AQUtil.throwAQEx(104);
    this.data = input;
    this.length = length;
  }

  public int getLength()
  {
    return length;
  }
}
