/*
 * Describes the SNS binder's connection settings as a JSON schema. It needs a region and an
 * authentication scheme. The scheme is either an access key with a secret key, or chained IAM role
 * assumption with an account id plus an optional session name and external id. Each value-carrying
 * getter names, through SolacePropertySchema, the Spring property it fills. JsonPropertyOrder sets
 * the order in which properties are listed.
 */
package com.jalverex.connector.awssns.jsonschema.model.config;

import static com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity.SECRET;
import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED;
import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
@JsonPropertyOrder({"region", "authMethod"})
public interface VendorBinderSchema {

  @Schema(title = "AWS Region", description = "The AWS Region for this SNS Topic.", requiredMode = REQUIRED)
  @SolacePropertySchema(configurationProperty = "spring.cloud.aws.region.static")
  String getRegion();

  // Typed as Object because the schema allows one of two nested shapes through oneOf; the shape
  // the configuration matches decides which credential properties are set.
  @Schema(title = "Authentication Scheme", description =
    "The authentication scheme to use when connecting to AWS SNS. " +
      "(Authentication using AWS Chained IAM Role Assumption is supported only for brokers hosted on AWS.)",
    oneOf = {AwsSecretKeyAuthentication.class, AwsChainedIamAssumptionAuthentication.class},
    requiredMode = REQUIRED)
  Object getAuthScheme();

  @Schema(title = "AWS Access Key")
  @JsonPropertyOrder({"accessKey", "secretKey"})
  interface AwsSecretKeyAuthentication {

    @Schema(title = "AWS Access Key", description = "An AWS Access Key ID.", requiredMode = REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.access-key")
    String getAccessKey();

    // Marked SECRET, unlike the access key, so only this value is flagged as sensitive.
    @Schema(title = "AWS Secret Key", description = "The Secret Key associated with the Access Key ID.",
      requiredMode = REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.secret-key",
      sensitivity = SECRET)
    String getSecretKey();

  }

  // Account id is required, while session name and external id are optional.
  @Schema(title = "AWS Chained IAM Role Assumption")
  @JsonPropertyOrder({"accountId", "sessionName", "externalId"})
  interface AwsChainedIamAssumptionAuthentication {

    @Schema(title = "AWS Account ID",
      description = "The 12-digit AWS Account ID to be used for IAM role assumption. This must be the account where the 'solace-mi-workload-role' exists.",
      requiredMode = REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.account-id")
    String getAccountId();

    @Schema(title = "Session Name", description =
      "The name to use for the assumed role session (defaults to 'solace-mi-workload-session' if not provided).",
      requiredMode = NOT_REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.session-name")
    String getSessionName();

    @Schema(title = "External ID", description =
      "An optional external ID to use when assuming the role.", requiredMode = NOT_REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.external-id")
    String getExternalId();

  }

}
