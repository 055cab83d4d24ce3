/*
 * Declares access to a raw byte payload: buffered reads, whole-array retrieval, writing and
 * length.
 */
package oracle.jakarta.AQ;

public interface AQRawPayload
{
  public int getStream(byte buf[], int length) 
      throws AQException;

  public byte[] getBytes() 
      throws AQException;

  public void setStream(byte input[], int length) 
      throws AQException;

  public int getLength(); 
}
