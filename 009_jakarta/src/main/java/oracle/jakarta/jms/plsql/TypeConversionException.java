/*
 * Signals a failed value conversion, passing the type-mismatch error code upward.
 */
package oracle.jakarta.jms.plsql;

/** Handles type conversion exceptions 
 */
public class TypeConversionException extends JmsPlsException
{
  public TypeConversionException()
  {
    super(Constants.ERROR_TYPE_MISMATCH);
  }
}
