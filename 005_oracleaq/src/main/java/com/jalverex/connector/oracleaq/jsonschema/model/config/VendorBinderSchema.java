/*
 * Describes the Oracle connection settings of the vendor binder as a singleton root schema. The
 * required connection property admits a single shape, VendorNativeConnectionSchema. Each of its
 * getters maps to one configuration key: the datasource URL, username and password go to the
 * Spring datasource keys, and the additional properties file goes to the connector's own key.
 * Schema annotations carry the title, default, limits and sensitivity of each field.
 */
package com.jalverex.connector.oracleaq.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity;
import com.jalverex.connector.core.jsonschema.annotation.keyword.standard.AdditionalSchemaAttributes;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

// All properties from: spring.datasource.*, solace.oracle-aq.*
@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface VendorBinderSchema {

    /**
     * Typed as Object so that oneOf can name the allowed shape; only the native connection shape
     * is listed.
     */
    @Schema(
            title = "Connection",
            oneOf = VendorNativeConnectionSchema.class,
            requiredMode = Schema.RequiredMode.REQUIRED)
    Object getConnection();

    @Schema(title = "Native Connection")
    @JsonPropertyOrder({ "datasourceUrl", "username", "password" })
    public interface VendorNativeConnectionSchema {

        // Required and capped at 5000 characters, with a default that points at a local database.
        @Schema(
                title = "Datasource URL",
                defaultValue = "jdbc:oracle:thin:@//localhost:1521/freepdb1",
                maxLength = 5000,
                requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.datasource.url")
        String getDatasourceUrl();

        @Schema(title = "Username")
        @SolacePropertySchema(configurationProperty = "spring.datasource.username")
        String getUsername();

        // The SECRET sensitivity sets the password apart from the other connection fields, which
        // carry none.
        @Schema(title = "Password")
        @SolacePropertySchema(configurationProperty = "spring.datasource.password",
                sensitivity = SolaceSchemaSensitivity.SECRET)
        String getPassword();

        // Taken as a file upload with octet-stream content; it is absent from the declared
        // property order, so it comes after the credentials.
        @Schema(
                title = "Additional Properties File",
                description = "Upload a connection properties file"
                        + " to pass additional parameters to Oracle as part of the connection request.",
                format = "file")
        @AdditionalSchemaAttributes(contentMediaType = "application/octet-stream")
        @SolacePropertySchema(configurationProperty = "solace.oracle-aq.additional-properties-file")
        String getAdditionalPropertiesFile();
    }
}
