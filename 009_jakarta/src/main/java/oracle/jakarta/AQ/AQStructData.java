package oracle.jakarta.AQ;

import java.math.BigDecimal;
import java.util.Date;

/** 
  This interface is to be implemented by Oracle struct types (both SQLData and JDBCData) 
  in order to build simple structured types based on the standard data types. 
 **/

interface AQStructData
{

  /**
   * All accessors look up attributes by name and report failures as AQException.
   */
  public BigDecimal getBigDecimal(String name)
    throws AQException;

  public int getInt(String name)
    throws AQException;

  public byte[] getBytes(String name)
    throws AQException;

  public double getDouble(String name)
    throws AQException;

  public float getFloat(String name)
    throws AQException;

  public String getString(String name)
    throws AQException;
  
  /**
   * Timestamps are exchanged as java.util.Date in both directions.
   */
  public Date getTimestamp(String name)
    throws AQException;

  /**
   * c names the class the nested struct value is returned as.
   */
  public AQStructData getStruct(String name, Class c)
    throws AQException;


  public void setBigDecimal(String name, BigDecimal val)
    throws AQException;

  public void setInt(String name, int val)
    throws AQException;

  public void setBytes(String name, byte[] val)
    throws AQException;

  public void setDouble(String name, double val)
    throws AQException;

  public void setFloat(String name, float val)
    throws AQException;

  public void setString(String name, String val)
    throws AQException;
  
  public void setTimestamp(String name, Date val)
    throws AQException;

  public void setStruct(String name, AQStructData val)
    throws AQException;

} // AQStructData
