package oracle.jakarta.jms.plsql;

/** Handles Wrong Access Mode exceptions 
 */
public class WrongAccessModeException extends JmsPlsException
{
  public WrongAccessModeException()
  {
    // Error code -24196 identifies a wrong access mode.
    super(Constants.ERROR_WRONG_MODE);
  }
}
