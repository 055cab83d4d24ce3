/*
 * Holds the header key that carries user properties as one JSON string.
 */
package com.jalverex.connector.awssqs.customizer;

public interface Constants {

    String SOLACE_USER_PROPERTIES = "solace_user_properties";
}
