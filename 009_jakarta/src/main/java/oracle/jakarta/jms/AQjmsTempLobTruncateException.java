/*
 * Signals that truncating a temporary LOB failed, keeping whether it was a BLOB and chaining the
 * underlying exception as linked exception and cause.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

public class AQjmsTempLobTruncateException extends JMSException {

    private boolean isFromBlob = false;

    public AQjmsTempLobTruncateException(boolean fromBlob, Exception ex) {
        super("Truncate temporary lob failed");
        this.isFromBlob = fromBlob;
        setLinkedException(ex);
        initCause(ex);
    }

    public boolean isBlob() {
        return this.isFromBlob;
    }
    
}
