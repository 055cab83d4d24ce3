package oracle.jakarta.jms;

import jakarta.jms.ConnectionMetaData;
import jakarta.jms.JMSException;

import java.util.Enumeration;

/**
 * ConnectionMetaData describes the Oracle JMS implementation.
 *
 * <p> It is implemented by AQ JMS
 *
 * @see AQjmsConnection
 */
public class AQjmsConnectionMetaData implements ConnectionMetaData 
{

  /*------------------------------------------------------------------------
   * Attributes
   *------------------------------------------------------------------------
   */
  static String provider_name = "Oracle";     // JMS Provider name
  /**
   * Fixed values that every connection reports; they are not read from the driver or the database.
   */
  static String provider_version = "10.1.0.1.0";  // JMS Provider version
  static int prov_major_version = 10;   // JMS Provider major version
  static int prov_minor_version = 1;    // JMS Provider minor version

  static String jms_version = "1.1";    // JMS API version
  static int jms_major_version = 1;  // JMS API major version
  static int jms_minor_version = 1;  // JMS API minor version


  /*------------------------------------------------------------------------
   * Public methods
   *------------------------------------------------------------------------
   */

  public String getJMSVersion() throws JMSException
  {
    return jms_version;
  }


  public int getJMSMajorVersion() throws JMSException
  {
    return jms_major_version; 
  }


  public int getJMSMinorVersion() throws JMSException
  {
    return jms_minor_version; 
  }


  public String getJMSProviderName() throws JMSException
  { 
    return provider_name;
  }


  public String getProviderVersion() throws JMSException
  {
    return provider_version;
  }


  public int getProviderMajorVersion() throws JMSException
  {
    return prov_major_version;
  }


  public int getProviderMinorVersion() throws JMSException
  {
    return prov_minor_version;
  }


  /**
   * The names come from the keys of the message class's system property table, so the order is not
   * defined.
   */
  public Enumeration getJMSXPropertyNames() throws JMSException
  {
    return AQjmsMessage.m_systemProperties.keys();
  }

}
