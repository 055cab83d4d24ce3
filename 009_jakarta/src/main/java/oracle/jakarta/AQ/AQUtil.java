package oracle.jakarta.AQ;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class AQUtil {

   /**
    * SimpleDateFormat is not thread-safe, so one AQUtil instance should not be used from several
    * threads at once.
    */
   private SimpleDateFormat printdateformat;

   // Creates dateformat for  conversions
   private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


  public AQUtil() {
    // The pattern ends in two spaces. convertPrintStrToDateObj parses with this same format, so
    // its input must follow this pattern.
    printdateformat = new SimpleDateFormat("EE MMM dd HH:mm:ss.SSS zz yyyy  ");
  }

  // This function returns a printable string in hex format for a byte array or
  // a "null byte array" message is the input is null
  //
  static  String ByteArraytoString(byte b[]) {

   StringBuffer buf = new StringBuffer();

   if (b == null) {
     buf.append("<Null byte array!>");
   }
   else
   {
     int n = b.length;
     for (int i=0;  i < n;  i++) {
       // The mask gives 0 to 255, so negative bytes do not sign-extend; for example, byte -1
       // becomes "ff".
       int v = b[i] & 0xFF;
       // Values below 16 are padded to two digits, for example 10 becomes "0a". The output is
       // always two lowercase hex characters per byte, and an empty array gives "".
       if (v <16) buf.append("0" + Integer.toHexString(v));
       else buf.append(Integer.toHexString(v));
     }
   }
  return buf.toString();

  } // end ByteArraytoString()

  /**
   * convert java date to printable string format.
   *
   * @param sdate - java date
   * @return string in date format
   */

  String convertDateObjToPrintStr(Date sdate)
  {
    return printdateformat.format(sdate);
  }

  /**
   * convert printable string to java Date Object.
   *
   * @param str_date - printable string in date format
   * @return java Date Object after conversion
   */
  Date convertPrintStrToDateObj(String str_date)
  {
     Date sdate = null;
     try
     {
       // A parse failure is traced, and the method returns null.
       sdate = printdateformat.parse(str_date);
     }
     catch (Exception ex)
     {
        AQOracleDebug.traceEx(4,
	   "AQUtil.converttoDateObj", ex);
     }

     return sdate;

  } // end convertPrintStrToDateObj

  private static ResourceBundle bundle = null;

  //  get localized messages from message bundle
  static String getMessage(String key, Object[] args)
  {
    String ret_str = null;

    // The bundle is loaded on first use without locking, so concurrent first calls may each load
    // it. A missing bundle throws here, outside the try.
    if (bundle == null)
      bundle = ResourceBundle.getBundle("oracle.jakarta.jms.AQjmsMessages");

    try
    {
      // The key is the error code in decimal, and the result has the form "JMS-<key>: <text>".
      ret_str = MessageFormat.format(bundle.getString(key), args);
      ret_str = "JMS-" + key + ": " + ret_str;
    }
    catch (Exception ex)
    {
      // A missing key or bad pattern gives this placeholder instead of an exception, so throwAQEx
      // still throws an AQException with a message.
      ret_str = "Message [" + key + "] not found in 'AQjmsMessages'.";
    }

    return ret_str;

  } // end getMessage

  /**
   * raise AQ exception with error code specified.
   *
   * @param   - error code for the exception
   * @throws  AQException - always
   */

  public static void throwAQEx(int aq_error_code)
    throws AQException
  {
    String msg = null;

    // With null args, the bundle text is formatted with no arguments.
    msg = AQUtil.getMessage (Integer.toString(aq_error_code), null);
    throw new AQException (aq_error_code, msg);
  }

  /**
   * raise AQ exception with error code and linked
   * exception specified.
   *
   * @param   - error code for the exception
   * @param   - the exception that caused this one
   * @throws  AQException - always
   */

  public static void throwAQEx(int aq_error_code, Exception linked_ex)
    throws AQException
  {
    String msg = null;

    msg = AQUtil.getMessage (Integer.toString(aq_error_code), null);
    throw new AQException (aq_error_code, msg, linked_ex);
  }

  /**
   * raise AQ exception with error code and error message specified.
   *
   * @param   - error code for the exception
   * @param   - error message for the exception
   * @throws  AQException - always
   */

  public static void throwAQEx(int aq_error_code, String arg1) throws AQException
  {
    String msg = null;

    String[] args = new String[1];
    // Null becomes "", so the {0} placeholder is filled with empty text rather than "null".
    if (arg1 == null) args[0] = "";
    else args[0] = arg1;
    msg = AQUtil.getMessage (Integer.toString(aq_error_code), args);
    throw new AQException (aq_error_code, msg);
  }

  /**
   * raise AQ exception with error code, error message and linked
   * exception specified.
   *
   * @param   - error code for the exception
   * @param   - error message for the exception
   * @param   - the exception that caused this one
   * @throws  AQException - always
   */

  public static void throwAQEx(int aq_error_code, String arg1, Exception linked_ex)
    throws AQException
  {
    String msg = null;

    String[] args = new String[1];
    if (arg1 == null) args[0] = "";
    else args[0] = arg1;
    msg = AQUtil.getMessage (Integer.toString(aq_error_code), args);
    throw new AQException (aq_error_code, msg, linked_ex);
  }

} // end AQUtil
