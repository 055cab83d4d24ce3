package oracle.jakarta.jms.plsql;

/**
 * The exception of indexing an out-of-range item.
 */
public class OutOfRangeException extends JmsPlsException {

  /**
   * Carries ERROR_EXCEED_RANGE as the code reported to the caller.
   */
  public OutOfRangeException() {
    super(Constants.ERROR_EXCEED_RANGE);
  }
}
