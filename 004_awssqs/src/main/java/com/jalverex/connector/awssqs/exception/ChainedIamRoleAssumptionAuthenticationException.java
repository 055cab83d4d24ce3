package com.jalverex.connector.awssqs.exception;

/**
 * Exception thrown when chained IAM role assumption authentication fails.
 */
public class ChainedIamRoleAssumptionAuthenticationException extends RuntimeException {
    /**
     * Fixed version number, because this type is Serializable through RuntimeException and carries
     * no fields of its own.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new ChainedIamRoleAssumptionAuthenticationException with the specified message and cause.
     *
     * @param message The detail message
     * @param cause The cause of the exception
     */
    public ChainedIamRoleAssumptionAuthenticationException(String message, Throwable cause) {
        // The cause is kept so the underlying credential or role failure stays visible in the
        // stack trace.
        super(message, cause);
    }
}
