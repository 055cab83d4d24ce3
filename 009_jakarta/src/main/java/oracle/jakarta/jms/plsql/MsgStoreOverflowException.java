package oracle.jakarta.jms.plsql;

/**
 * The exception of overflow configuration.
 */
public class MsgStoreOverflowException extends JmsPlsException {

  /**
   * Raised when every slot of a MsgStore is occupied; carries ERROR_STORE_OVERFLOW.
   */
  public MsgStoreOverflowException() {
    super(Constants.ERROR_STORE_OVERFLOW);
  }
}
