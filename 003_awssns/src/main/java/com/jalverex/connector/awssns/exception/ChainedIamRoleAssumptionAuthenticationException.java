/*
 * Unchecked exception for a failed chained IAM role assumption, built from a message and a cause.
 */
package com.jalverex.connector.awssns.exception;

public class ChainedIamRoleAssumptionAuthenticationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ChainedIamRoleAssumptionAuthenticationException(String message, Throwable cause) {
    super(message, cause);
  }

}
