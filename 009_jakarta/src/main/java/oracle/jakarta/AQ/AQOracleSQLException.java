package oracle.jakarta.AQ;

import java.sql.SQLException;

/**
 * An AQException that wraps the SQLException a database call raised: it takes over its message
 * and vendor error code, and links it as the next exception.
 */
public class AQOracleSQLException extends AQException
{
  /**
   * The vendor code and message of sqlex become this exception's own, and sqlex is linked as the
   * next exception. sqlex must not be null.
   */
  public AQOracleSQLException(SQLException sqlex)
  {
    super(sqlex.getErrorCode(), sqlex.getMessage(), sqlex);
  }
}
