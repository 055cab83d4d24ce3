/*
 * Holds string keys shared across the connector, including the user-properties header name.
 */
package com.jalverex.connector.awssns.utils;

public class Constants {

    public static final String SOLACE_USER_PROPERTIES = "solace_user_properties";
    public static final String SNS_BINDER_TYPE = "sns";

}
