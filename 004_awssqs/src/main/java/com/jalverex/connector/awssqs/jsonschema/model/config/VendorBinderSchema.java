/*
 * Describes the singleton binder-level configuration for the SQS connection: a required region and
 * a required authentication scheme that takes one of two nested shapes. On each getter, the schema
 * annotation supplies the title, description and required mode, and the property annotation names
 * the Spring property the entered value maps to. The access-key shape needs both keys and marks
 * the secret as sensitive. The chained IAM shape needs only an account ID, with session name and
 * external ID optional.
 */
package com.jalverex.connector.awssqs.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
@JsonPropertyOrder({ "region", "authMethod" })
public interface VendorBinderSchema {
	// Maps to the static-region Spring Cloud AWS property, which this singleton binder
	// configuration sets once.
	@Schema(
			title = "AWS Region",
			description = "The AWS Region for this SQS Queue.",
			requiredMode = Schema.RequiredMode.REQUIRED)
	@SolacePropertySchema(configurationProperty = "spring.cloud.aws.region.static")
	public String getRegion();
	
    // Typed as Object because the value must match one of the two nested interfaces listed in
    // oneOf. Unlike the other getters, it names no configuration property itself; the nested
    // getters carry the property mappings.
    @Schema(
    		title = "Authentication Scheme",
    		description = "The authentication scheme to use when connecting to AWS SQS. (Authentication using AWS Chained IAM Role Assumption is supported only for brokers hosted on AWS.)",
            oneOf = {AwsSecretKeyAuthentication.class, AwsChainedIamAssumptionAuthentication.class},
    		requiredMode = Schema.RequiredMode.REQUIRED)
    Object getAuthScheme();
	
	// Both fields are required, so a partial key pair fails schema validation.
	@Schema(title = "AWS Access Key")
    @JsonPropertyOrder({ "accessKey", "secretKey" })
    public interface AwsSecretKeyAuthentication {
		@Schema(
				title = "AWS Access Key",
				description = "An AWS Access Key ID.",
				requiredMode = Schema.RequiredMode.REQUIRED)
		@SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.access-key")
		public String getAccessKey();

		// Marked with SECRET sensitivity, unlike the access key, so only the secret half of the
		// pair is treated as sensitive.
		@Schema(
				title = "AWS Secret Key",
				description = "The Secret Key associated with the Access Key ID.",
				requiredMode = Schema.RequiredMode.REQUIRED)
		@SolacePropertySchema(
				configurationProperty = "spring.cloud.aws.credentials.secret-key",
				sensitivity = SolaceSchemaSensitivity.SECRET)
		public String getSecretKey();
	}
    
    // Only the account ID is required here; the other two fields may be left out.
    @Schema(title = "AWS Chained IAM Role Assumption")
    @JsonPropertyOrder({ "accountId", "sessionName", "externalId" })
    public interface AwsChainedIamAssumptionAuthentication {
        @Schema(
            title = "AWS Account ID",
            description = "The 12-digit AWS Account ID to be used for IAM role assumption. This must be the account where the 'solace-mi-workload-role' exists.",
            requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.account-id")
        public String getAccountId();
        
        // Optional, and the schema itself declares no default value.
        @Schema(
            title = "Session Name",
            description = "The name to use for the assumed role session (defaults to 'solace-mi-workload-session' if not provided).",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.session-name")
        public String getSessionName();
        
        @Schema(
            title = "External ID",
            description = "An optional external ID to use when assuming the role.",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.aws.credentials.chained-iam-assumption.external-id")
        public String getExternalId();
    }
}
