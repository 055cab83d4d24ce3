/*
 * Header names that SFDCInboundChannelAdapter sets on each inbound message.
 */
package com.jalverex.connector.core.io.inbound;

public enum SalesforceHeaders {
    SFDC_INTERNAL_REPLAY_ID,
    SALESFORCE_REPLAY_ID,
    SALESFORCE_EVENT_ID,
    SALESFORCE_SCHEMA_ID,
    SALESFORCE_EVENT_NAME
}
