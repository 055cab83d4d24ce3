/*
 * Describes an SNS producer binding as a schema with a hidden, read-only binder fixed to "sns" and
 * a required destination topic name or ARN. Both map to Spring Cloud Stream binding properties
 * keyed by the {{core.bindingId}} placeholder.
 */
package com.jalverex.connector.awssns.jsonschema.model.config;

import static com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility.HIDDEN;
import static io.swagger.v3.oas.annotations.media.Schema.AccessMode.READ_ONLY;
import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
public interface VendorBindingProducerSchema {

  @Schema(title = "Binder", description = "The binder name (always 'sns')",
    requiredMode = REQUIRED, accessMode = READ_ONLY, allowableValues = "sns")
  @SolacePropertySchema(
      configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder",
      visibility = HIDDEN)
  default String getBinder() {
    return "sns";
  }

  @Schema(title = "Destination",
      description = "The target SNS Topic name or ARN. Alternatively, you can set a Smart " +
          "Topic Destination on the Mapping step, which will override this destination.",
      requiredMode = REQUIRED)
  @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
  String getDestination();
}
