package com.jalverex.connector.sapis.inbound;

/**
 * Encapsulate acknowledgment modes:
 * <ul>
 *     <li>AUTOMATIC_IMMEDIATE: Automatically ACK the smf message the moment it has been delivered, regardless of the
 *     eventual Camel Exchange outcome.</li>
 *     <li>AUTOMATIC_ON_EXCHANGE_COMPLETE:  Automatically settle the smf message in function of the camel exchange outcome- ACK
 *     if the exchange got processed successfully else settle with a pre-determined outcome.</li>
 * </ul>
 *
 */
public enum AcknowledgmentMode {
    /**
     * Settled at delivery time, so a failed exchange cannot cause redelivery.
     */
    AUTOMATIC_IMMEDIATE,
    /**
     * The only mode where failure settlement and local retries take effect.
     */
    AUTOMATIC_ON_EXCHANGE_COMPLETE
}
