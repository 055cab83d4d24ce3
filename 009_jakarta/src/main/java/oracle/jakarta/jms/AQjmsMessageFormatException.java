package oracle.jakarta.jms;

import jakarta.jms.MessageFormatException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

public class AQjmsMessageFormatException extends MessageFormatException {
    int err_code;

    /**
     * The error code is kept both as the JMS error code string and as an int, so callers can read
     * it without parsing.
     */
    AQjmsMessageFormatException (String message, int ora_error_code) {
	super(message,Integer.toString(ora_error_code));
	err_code = ora_error_code;
    }

    /**
     * Message and error code come from the SQL exception, which is also attached as the linked
     * exception.
     */
    AQjmsMessageFormatException(SQLException linked_ex) {
	super(linked_ex.getMessage(),
	      Integer.toString(linked_ex.getErrorCode()));
	err_code = linked_ex.getErrorCode();
	setLinkedException(linked_ex);
    }

    public String getLinkString()
    {
	return "[Linked-exception]";
    }

    /** Return the stack traces.
     *  1. first the stack trace where this exception was thrown 
     *  2. If printing of linked exceptions is enabled, 
     *     then it prints stack trace of 
     *      the linked exception, else nothing.
     *  The stack traces are appended to form the return String
     */
    public String getAllStackTracesString()
    {
	StringWriter s = new StringWriter();
	PrintWriter  pw = new PrintWriter(s);

	super.printStackTrace(pw);

	// The linked trace is appended only when the global setting allows it and a linked exception
	// exists.
	if (AQjmsConstants.printLinkedException()) {
	    Exception linkedEx = getLinkedException(); 
	    if (linkedEx != null) {
		pw.println();
		pw.println(getLinkString());
		linkedEx.printStackTrace(pw);
		
	    }
	}
	
	return s.toString();
    }

}
