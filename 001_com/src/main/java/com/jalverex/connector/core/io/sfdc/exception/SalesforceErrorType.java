package com.jalverex.connector.core.io.sfdc.exception;

import java.util.Locale;

/**
 * Classifies a failed Pub/Sub stream by the error code the service sends in the "error-code"
 * trailer, or, when there is none, by the gRPC status named in the message.
 */
public enum SalesforceErrorType {
    /** The service failed or timed out; the stream is opened again after a delay. */
    RECOVERABLE_SERVICE_SIDE,
    /** The replay id asked for is not valid (any more); the subscription starts again from EARLIEST. */
    RECOVERABLE_CLIENT_CONFIG_REPLAY_ID,
    /** Credentials, permissions or the topic are wrong; retrying cannot help. */
    NON_RECOVERABLE,
    /**
     * Used when neither source matches, and also for an error code that names none of the words
     * below.
     */
    UNKNOWN;

    public static SalesforceErrorType getErrorType(String errorCode, String message) {
        // An error code wins: the message is not looked at when there is a code, even one that
        // gives UNKNOWN.
        if (errorCode != null) {
            String code = errorCode.toLowerCase(Locale.ROOT);
            // The order of the checks matters. A code that contains "replayid" and also "auth" or
            // "topic" counts as a replay id error.
            if (code.contains("replayid")) {
                return RECOVERABLE_CLIENT_CONFIG_REPLAY_ID;
            }
            if (code.contains("auth") || code.contains("permission") || code.contains("topic")) {
                return NON_RECOVERABLE;
            }
            if (code.contains("timeout") || code.contains("service") || code.contains("unavailable")) {
                return RECOVERABLE_SERVICE_SIDE;
            }
            return UNKNOWN;
        }
        if (message != null) {
            // Status names are matched case-sensitively at the start of the message, as in
            // "UNAVAILABLE: ...".
            if (message.startsWith("UNAVAILABLE") || message.startsWith("INTERNAL")
                    || message.startsWith("DEADLINE_EXCEEDED") || message.startsWith("RESOURCE_EXHAUSTED")) {
                return RECOVERABLE_SERVICE_SIDE;
            }
            if (message.startsWith("UNAUTHENTICATED") || message.startsWith("PERMISSION_DENIED")
                    || message.startsWith("NOT_FOUND") || message.startsWith("INVALID_ARGUMENT")) {
                return NON_RECOVERABLE;
            }
        }
        return UNKNOWN;
    }
}
