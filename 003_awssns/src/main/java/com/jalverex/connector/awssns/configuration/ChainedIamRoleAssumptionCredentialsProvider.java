/*
 * Obtains temporary AWS session credentials by assuming a fixed-named IAM role in a configured
 * account, calling STS with credentials from the SDK default provider chain. The constructor reads
 * and validates the account ID, session name and optional external ID from the Spring environment,
 * builds the STS client, then hands that client to the inherited cacheInit. Later,
 * getUpdatedCredentials uses those fields to send an AssumeRole request through the client. A
 * missing or invalid setting makes construction fail with IllegalArgumentException, and close
 * releases the STS client.
 */
package com.jalverex.connector.awssns.configuration;

import com.jalverex.connector.awssns.configuration.iam.StsTokenRefreshingCredentialsProvider;
import com.jalverex.connector.awssns.exception.ChainedIamRoleAssumptionAuthenticationException;

import java.util.regex.Pattern;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.providers.AwsRegionProvider;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.StsClientBuilder;
import software.amazon.awssdk.services.sts.internal.StsAuthUtils;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;
import software.amazon.awssdk.services.sts.model.AssumeRoleResponse;
import software.amazon.awssdk.utils.Logger;

public final class ChainedIamRoleAssumptionCredentialsProvider extends StsTokenRefreshingCredentialsProvider {

    private static final Logger logger = Logger.loggerFor(ChainedIamRoleAssumptionCredentialsProvider.class);
    private static final Pattern ACCOUNT_ID_PATTERN = Pattern.compile("^\\d{12}$");
    private static final Pattern SESSION_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9=.,@-]{2,64}$");
    private static final String PROVIDER_NAME = "ChainedIamRoleAssumptionCredentialsProvider";

    public static final String CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY =
            "spring.cloud.aws.credentials.chained-iam-assumption.account-id";

    public static final String CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY =
            "spring.cloud.aws.credentials.chained-iam-assumption.session-name";

    public static final String CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY =
            "spring.cloud.aws.credentials.chained-iam-assumption.external-id";

    private static final String ROLE_ARN_TEMPLATE = "arn:aws:iam::AWS_ACCOUNT_ID:role/solace-mi-workload-role";
    private static final String DEFAULT_ROLE_SESSION_NAME = "solace-mi-workload-session";
    public static final String AWS_ACCOUNT_ID = "AWS_ACCOUNT_ID";

    private final String roleSessionName;
    // Optional; only sent in the Assume Role request when provided
    private final String externalId;
    private final String roleArn;

    public ChainedIamRoleAssumptionCredentialsProvider(Environment environment, AwsRegionProvider awsRegionProvider) {
        super(environment, "chained-iam-role-assumption-credentials-provider");
        logger.info(() -> "Initializing ChainedIamRoleAssumptionCredentialsProvider.");
        roleArn = getRoleArn(environment);
        roleSessionName = getRoleSessionName(environment);
        externalId = getExternalId(environment);

        // The client itself authenticates through DefaultCredentialsProvider, so the role
        // assumption is chained on top of whatever identity the environment already has. The
        // client is stored in the inherited stsClient field, which close also uses.
        stsClient = StsClient.builder().region(awsRegionProvider.getRegion())
                .credentialsProvider(DefaultCredentialsProvider.create())
                .build();
        // cacheInit is called last, after roleArn, roleSessionName and externalId are set, because
        // getUpdatedCredentials builds its request from those fields.
        super.cacheInit(stsClient);
    }

    private static String getExternalId(Environment environment) {
        String providedExternalId = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY);

        // A missing, empty or whitespace-only value counts as absent and yields null, so no
        // external ID is sent. A value that is given is trimmed before use.
        if (StringUtils.hasText(providedExternalId)) {
            logger.info(() -> "Using provided external ID.");
            return providedExternalId.trim();

        } else {
            logger.info(() -> "External ID not provided; it will not be set.");
            return null;
        }

    }

    private static String getRoleSessionName(Environment environment) {
        String providedSessionName = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY);

        // The value is trimmed before the pattern check, so " app-session " is accepted as
        // "app-session". A one-character name such as "a", or a name with an inner space such as
        // "my session", throws. A missing or blank value falls back to the default name.
        if (StringUtils.hasText(providedSessionName)) {
            String sessionName = providedSessionName.trim();

            if (!isValidProperty(SESSION_NAME_PATTERN, sessionName)) {
                throw new IllegalArgumentException(String.format("Invalid AWS Session Name: %s. " +
                        "It must be between 2 and 64 characters in length. " +
                        "It can contain upper- and lower-case alphanumeric characters and the following special characters: " +
                        "'=', '.', ',', '@', and '-'", providedSessionName));
            }
            logger.info(() -> String.format("Using provided session name: %s", sessionName));
            return sessionName;

        } else {
            logger.info(() -> String.format("Session name not provided; using default session name: %s", DEFAULT_ROLE_SESSION_NAME));
            return DEFAULT_ROLE_SESSION_NAME;
        }
    }

    private static boolean isValidProperty(Pattern sessionNamePattern, String trimmedSessionName) {
        return sessionNamePattern.matcher(trimmedSessionName).matches();
    }

    private static String getRoleArn(Environment environment) {
        String accountId = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY);

        // Unlike the session name, the account ID is not trimmed, so " 123456789012" fails the
        // 12-digit pattern and throws. A missing or blank value also throws, which makes the
        // account ID mandatory.
        if (StringUtils.hasText(accountId)) {
            if (!isValidProperty(ACCOUNT_ID_PATTERN, accountId)) {
                throw new IllegalArgumentException(String.format("Invalid AWS Account ID: %s. It must be exactly 12 digits.", accountId));
            }
            // For example, account ID 123456789012 gives
            // arn:aws:iam::123456789012:role/solace-mi-workload-role; only the account part of the
            // ARN varies.
            String roleArn = ROLE_ARN_TEMPLATE.replace(AWS_ACCOUNT_ID, accountId);

            logger.info(() -> String.format("Chained IAM Role ARN set to %s", roleArn));
            return roleArn;


        } else {
            throw new IllegalArgumentException("Necessary AWS Account ID for IAM Role Assumption is missing. " +
                    "Please provide the 12 digits number Account ID.");
        }
    }


    @Override
    protected AwsSessionCredentials getUpdatedCredentials(StsClient stsClient) {
        logger.debug(() -> "Resolving credentials for role ARN: " + roleArn);


        AssumeRoleRequest.Builder roleRequestBuilder = AssumeRoleRequest.builder()
                .roleArn(roleArn)
                .roleSessionName(roleSessionName);

        // externalId is null exactly when the property was missing or blank, and in that case the
        // request carries no external ID.
        if (externalId != null) {
            roleRequestBuilder.externalId(externalId);
        }

        AssumeRoleRequest roleRequest = roleRequestBuilder.build();

        try {
            AssumeRoleResponse roleResponse = stsClient.assumeRole(roleRequest);

            // The account ID attached to the returned credentials is taken from the ARN of the
            // assumed role user in the response. PROVIDER_NAME is passed as the provider name.
            return StsAuthUtils.fromStsCredentials(roleResponse.credentials(), PROVIDER_NAME,
                    StsAuthUtils.accountIdFromArn(roleResponse.assumedRoleUser()));
        } catch (Exception e) {
            throw new ChainedIamRoleAssumptionAuthenticationException(
                    String.format("Failed to assume the role: %s", roleArn), e);
        }

    }

    @Override
    protected String providerName() {
        return PROVIDER_NAME;
    }

    @Override
    public void close() {
        logger.info(() -> "Closing ChainedIamRoleAssumptionCredentialsProvider");
        stsClient.close();
    }

}
