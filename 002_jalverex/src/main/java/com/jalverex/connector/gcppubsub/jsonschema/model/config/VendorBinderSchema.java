/*
 * Describes the singleton Pub/Sub binder settings as a JSON schema. Each getter becomes a required
 * property whose Schema annotation supplies its title, description and limits.
 * SolacePropertySchema maps each property to the Spring Cloud GCP configuration key it fills.
 */
package com.jalverex.connector.gcppubsub.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.github.imifou.jsonschema.module.addon.annotation.JSData;
import com.github.imifou.jsonschema.module.addon.annotation.JsonSchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
@JsonPropertyOrder({"projectId", "credentialsLocation"})
public interface VendorBinderSchema {

    // Maps to the project-id key and is required, with no pattern or length limit set here.
    @Schema(title = "Project ID",
            description = "The Google Cloud project identifier.",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.gcp.pubsub.project-id")
    String getProjectId();

    // Accepts up to 10000 characters and is tagged with the octet-stream content media type and
    // SECRET sensitivity. Its value goes to the credentials location key.
    @Schema(title = "Credentials",
            description = "The Google Cloud Application Default Credential (ADC).",
            maxLength = 10000,
            requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonSchema(metadata = @JSData(key = "contentMediaType", value = "application/octet-stream"))
    @SolacePropertySchema(configurationProperty = "spring.cloud.gcp.credentials.location",
            sensitivity = SolaceSchemaSensitivity.SECRET)
    String getCredentials();
}
