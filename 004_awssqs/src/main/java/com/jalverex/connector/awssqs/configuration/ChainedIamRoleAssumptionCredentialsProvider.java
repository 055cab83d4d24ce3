package com.jalverex.connector.awssqs.configuration;

import com.jalverex.connector.awssqs.configuration.iam.StsTokenRefreshingCredentialsProvider;
import com.jalverex.connector.awssqs.exception.ChainedIamRoleAssumptionAuthenticationException;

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

/**
 * Resolves the AWS credentials to be used by the SQS clients connecting to AWS servers.
 * The credentials are obtained by assuming the IAM role of the configured AWS account through STS,
 * where the STS client itself authenticates with the default credentials provider chain.
 */
public final class ChainedIamRoleAssumptionCredentialsProvider extends StsTokenRefreshingCredentialsProvider  {
    private static final Logger logger = Logger.loggerFor(ChainedIamRoleAssumptionCredentialsProvider.class);

    /**
     * Exactly twelve decimal digits with no surrounding text; a value with spaces fails, because
     * the account ID is not trimmed before matching.
     */
    private static final Pattern ACCOUNT_ID_PATTERN = Pattern.compile("^\\d{12}$");

    /**
     * Two to 64 characters drawn from letters, digits and '=', '.', ',', '@', '-'; it is matched
     * after trimming, so outer whitespace does not count.
     */
    private static final Pattern SESSION_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9=.,@-]{2,64}$");

    private static final String PROVIDER_NAME = "ChainedIamRoleAssumptionCredentialsProvider";

    public static final String CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY = "spring.cloud.aws.credentials.chained-iam-assumption.account-id";
    public static final String CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY = "spring.cloud.aws.credentials.chained-iam-assumption.session-name";
    public static final String CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY = "spring.cloud.aws.credentials.chained-iam-assumption.external-id";

    /**
     * AWS_ACCOUNT_ID is replaced textually with the account ID, for example 123456789012 gives
     * arn:aws:iam::123456789012:role/solace-mi-workload-role.
     */
    private static final String ROLE_ARN_TEMPLATE = "arn:aws:iam::AWS_ACCOUNT_ID:role/solace-mi-workload-role";
    private static final String DEFAULT_ROLE_SESSION_NAME = "solace-mi-workload-session";
    public static final String AWS_ACCOUNT_ID = "AWS_ACCOUNT_ID";

    private final String roleSessionName;
    private final String externalId;
    private final String roleArn;

    /**
     * Constructs a new instance of the ChainedIamRoleAssumptionCredentialsProvider class. It retrieves the necessary
     * environment properties, initializes the AWS Security Token Service (STS) client, and invokes the superclass
     * constructor for token management.
     *
     * @param environment The Spring Environment object that holds the application's properties.
     * It is used to retrieve necessary AWS configuration properties.
     * @param awsRegionProvider An AwsRegionProvider object that is used to resolve the AWS region.
     * @throws IllegalArgumentException thrown if {@link #CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY}
     * has not been set or it is not a valid AWS Account Number or
     * if set {@link #CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY}
     * are not a valid AWS Session names. (unless explicitly set, defaults to
     * {@link #DEFAULT_ROLE_SESSION_NAME}).
     */
    public ChainedIamRoleAssumptionCredentialsProvider(Environment environment, AwsRegionProvider awsRegionProvider) {
        // All three properties are read and validated before the STS client is built, so invalid
        // configuration fails the constructor without creating a client.
        super(environment,"chained-iam-role-assumption-credentials-provider");
        logger.info(()-> "Initializing ChainedIamRoleAssumptionCredentialsProvider.");
        this.roleArn = getRoleArn(environment);
        this.roleSessionName = getRoleSessionName(environment);
        this.externalId = getExternalId(environment);
        // The STS client authenticates through the default provider chain and uses the resulting
        // identity to assume the configured role, which is what makes the assumption chained.
        this.stsClient = StsClient.builder().region(awsRegionProvider.getRegion())
                .credentialsProvider(DefaultCredentialsProvider.create())
                .build();
        // The cache is initialised only after stsClient is assigned, because cacheInit receives
        // that client to fetch credentials.
        super.cacheInit(stsClient);
    }

    /**
     * Retrieves the external ID from the given Environment.
     *
     * @param environment The Spring Environment object that holds the application's properties.
     * It is used to retrieve the external ID associated with the provided IAM Role Assumption property
     * {@link #CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY}. The external ID is optional and a value of "null" may be returned
     * if not found.
     *
     * @return The external ID as retrieved from the environment or {@code null} if not set.
     */
    private static String getExternalId(Environment environment) {
        String providedExternalId = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_EXTERNAL_ID_PROPERTY);
        // Blank or whitespace-only values count as not set, so no external ID is sent in that
        // case.
        if(StringUtils.hasText(providedExternalId)) {
            logger.info(()-> "Using provided external ID.");
            return providedExternalId.trim();
        }else {
            logger.info(()-> "External ID not provided; it will not be set.");
            return null;
        }
    }

    /**
     * Retrieves the provided session name from the environment configuration or uses a default session name if not provided.
     * Validates the session name if provided, and throws an IllegalArgumentException if the name is found to be invalid.
     *
     * @param environment The environment configuration from which to retrieve the session name.
     * The provided session name is under the property key
     * "spring.cloud.aws.credentials.chained-iam-assumption.session-name".
     *
     * @return The session name to be used, either the one provided in the environment configuration or
     * a default session name.
     *
     * @throws IllegalArgumentException If the provided session name is found to be invalid.
     */
    private static String getRoleSessionName(Environment environment) {

        String providedSessionName = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_SESSION_NAME_PROPERTY);
        // A blank value falls through to the default name instead of failing validation.
        if(StringUtils.hasText(providedSessionName)) {
            String sessionName = providedSessionName.trim();
            if(!isValidProperty(SESSION_NAME_PATTERN, sessionName)) {
                // The message shows the untrimmed input while the check used the trimmed value.
                throw new IllegalArgumentException(String.format("Invalid AWS Session Name: %s." +
                        " It must be between 2 and 64 characters in length." +
                        " It can contain upper- and lower-case alphanumeric characters and the following special characters: '=', '.', ',', '@', and '-'",providedSessionName));
            }
            logger.info(()-> "Using provided session name: " + sessionName);
            return sessionName;
        }
        logger.info(()-> "Session name not provided; using default session name: " + DEFAULT_ROLE_SESSION_NAME);
        return DEFAULT_ROLE_SESSION_NAME;
    }

    /**
     * Validates a property against a provided regular expression pattern.
     *
     * @param sessionNamePattern The regular expression pattern against which the property is to be validated.
     * @param trimmedSessionName The property string that needs to be validated.
     * @return {@code true} if the property matches the pattern, {@code false} otherwise.
     */
    private static boolean isValidProperty(final Pattern sessionNamePattern, final String trimmedSessionName) {
        return sessionNamePattern.matcher(trimmedSessionName).matches();
    }

    /**
     * Retrieves the AWS Account ID for Chained IAM Role Assumption Property specified in {@link #CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY}
     * and validates it against the {@link #ACCOUNT_ID_PATTERN}.
     * If the Account ID is not found or is invalid for AWS, it throws an IllegalArgumentException.
     *
     * @param environment The Spring Environment object that holds the application's properties.
     *                    It is used to retrieve the IAM Role Assumption property.
     * @return The ARN of the IAM role to assume in the given AWS account.
     * @throws IllegalArgumentException if the AWS Account ID is not present or is not valid.
     */
    private static String getRoleArn(Environment environment) {
        // Missing, empty and blank values all end in the missing-ID exception below; a bean
        // condition on this property does not guarantee it has text.
        String accountId = environment.getProperty(CHAINED_IAM_ROLE_ASSUMPTION_ACCOUNT_ID_PROPERTY);
        if(StringUtils.hasText(accountId)) {

            if (!isValidProperty(ACCOUNT_ID_PATTERN, accountId)) {
                throw new IllegalArgumentException(String.format("Invalid AWS Account ID: %s. It must be exactly 12 digits.", accountId));
            }
            final String roleArn = ROLE_ARN_TEMPLATE.replace(AWS_ACCOUNT_ID, accountId);
            logger.info(()-> "Chained IAM Role ARN set to " + roleArn);
            return roleArn;
        }
        throw new IllegalArgumentException("Necessary AWS Account ID for IAM Role Assumption is missing. " +
                "Please provide the 12 digits number Account ID.");
    }

    /**
     * Assumes the IAM Role and retrieves the temporary security credentials.
     * The method constructs a role assumption request using the provided IAM Role ARN and an external ID (if it is found).
     * It then invokes the STS assumeRole method and handles any exceptions that may occur during the process.
     *
     * @param stsClient The STS client used to assume the role and retrieve temporary security credentials.
     * @return The updated temporary security credentials.
     * @throws ChainedIamRoleAssumptionAuthenticationException if the role assumption fails.
     */
    @Override
    protected AwsSessionCredentials getUpdatedCredentials(StsClient stsClient) {
        logger.debug(() -> "Resolving credentials for role ARN: " + roleArn);

        // Create an assume role request with required parameters
        AssumeRoleRequest.Builder roleRequestBuilder = AssumeRoleRequest.builder()
                // ARN of the role to assume
                .roleArn(roleArn)
                // Session name for the assumed role
                .roleSessionName(roleSessionName);

        // Set an external ID if there is one
        if (externalId != null) {
            // Added only when configured; the request otherwise omits the external ID entirely.
            roleRequestBuilder.externalId(externalId);
        }

        final AssumeRoleRequest roleRequest = roleRequestBuilder.build();
        // Every failure, including STS service errors and problems converting the response, is
        // wrapped with the role ARN so callers see a single exception type.
        try{
            // Assume the IAM role and get the temporary security credentials
            final AssumeRoleResponse roleResponse = stsClient.assumeRole(roleRequest);
            // Convert the STS credentials to AwsSessionCredentials with provider name and account ID
            return StsAuthUtils.fromStsCredentials(roleResponse.credentials(),
                    PROVIDER_NAME,
                    // Retrieve the account ID from the assumed role ARN
                    StsAuthUtils.accountIdFromArn(roleResponse.assumedRoleUser()));
        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new ChainedIamRoleAssumptionAuthenticationException(String.format("Failed to assume the role: %s", roleArn), e);
        }
    }

    /**
     * Returns the name of this provider as a String.
     *
     * @return the provider name, 'ChainedIamRoleAssumptionCredentialsProvider'
     */
    @Override
    protected String providerName() {
        // The same name is stamped on the session credentials returned by getUpdatedCredentials.
        return PROVIDER_NAME;
    }

    /**
     * Closes the ChainedIamRoleAssumptionCredentialsProvider instance.
     * Overrides the close() method of the superclass.
     * This will also close the associated StsClient instance used for
     * retrieving temporary security credentials.
     */
    @Override
    public void close()
    {
        logger.info(()-> "Closing " + PROVIDER_NAME);
        // Closes the STS client this provider built in its constructor; credentials cannot be
        // refreshed after this.
        stsClient.close();
    }

}
