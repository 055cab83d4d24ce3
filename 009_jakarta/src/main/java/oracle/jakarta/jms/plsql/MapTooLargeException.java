package oracle.jakarta.jms.plsql;

/**
 * Represent the exception thrown when the item value is too
 * large in a map.
 */
public class MapTooLargeException extends JmsPlsException {

  /**
   * Carries ERROR_MAP_TOO_LARGE as the code reported to the caller.
   */
  public MapTooLargeException() {
    super(Constants.ERROR_MAP_TOO_LARGE);
  }
}
