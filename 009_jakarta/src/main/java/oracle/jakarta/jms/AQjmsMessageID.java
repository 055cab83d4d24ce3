/*
 * Holds a message's identifier either as a system-assigned byte array or as a string set by the
 * user. A user string takes priority in both text getters. Every method is synchronized on the
 * instance.
 */
package oracle.jakarta.jms;

import oracle.jdbc.util.RepConversion;

class AQjmsMessageID {
    private byte[] systemMsgID = null;
    private String userSetID = null;
    private boolean hasUserSetID = false;

    synchronized String getJMSMessageID() {
	if (hasUserSetID)
	    return userSetID;

	// The system id is turned into text by RepConversion and prefixed with ID:, which the partial
	// form leaves off.
	if (systemMsgID != null)
	    return "ID:" + RepConversion.bArray2String(systemMsgID);
	else
	    return null;
    }

    synchronized String getPartialJMSMessageID() {
	if (hasUserSetID)
	    return userSetID;

	if (systemMsgID != null)
	    return RepConversion.bArray2String(systemMsgID);
	else
	    return null;
    }

    /**
     * Returns a copy of the bytes and ignores any user-set string.
     */
    synchronized byte[] getJMSMessageIDAsBytes() {
	if (systemMsgID != null) {
	    byte[] ret_msg_id = new byte[systemMsgID.length];
	    System.arraycopy(systemMsgID, 0,  ret_msg_id, 0, systemMsgID.length);
	    return ret_msg_id;
	}
	else
	    return null;
    }

    synchronized void setJMSMessageID(byte[] id) {
	systemMsgID = id;
	userSetID = null;
	hasUserSetID = false;
    }
    /**
     * Keeps systemMsgID, so the byte getter still returns it.
     */
    synchronized void setJMSMessageID(String id) {
	userSetID = id;
	hasUserSetID = true;

    }
}
