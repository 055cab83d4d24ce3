/*
 * Opens a Solace broker session that authenticates with an OAuth2 access token. The constructor
 * builds the session properties once and, depending on the endpoint's credential type, either
 * reads the token from the secure store or takes it from the endpoint. It also creates the
 * matching scheduled token manager. connect() opens the session and then hands it to that manager.
 * close() stops the manager before tearing down the producer, session and context. Invalid OAuth
 * configuration fails construction with a RuntimeCamelException.
 */
package com.jalverex.connector.sapis.connection;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.oauth.CustomOauthScheduledTokenRefreshManager;
import com.jalverex.connector.sapis.connection.oauth.OAuth2Properties;
import com.jalverex.connector.sapis.connection.oauth.OAuthCredentialType;
import com.jalverex.connector.sapis.connection.oauth.ScheduledTokenManager;
import com.jalverex.connector.sapis.connection.oauth.SecureStoreOauthScheduledTokenManager;
import com.jalverex.connector.sapis.connection.oauth.SecureStoreOauthTokenProvider;
import com.solacesystems.jcsmp.InvalidPropertiesException;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2ProviderSolaceConnection extends SolaceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(OAuth2ProviderSolaceConnection.class);
    /**
     * Built once in the constructor, including the initial access token, and reused by every
     * connect() call.
     */
    private final JCSMPProperties jcsmpProperties;
    /**
     * Stays null for CUSTOM_OAUTH2 when no refresh token is configured, so no background refresh
     * runs in that case.
     */
    private ScheduledTokenManager tokenRefreshScheduler;

  /**
   * <p>Creates the connection object.
   *
   */
  public OAuth2ProviderSolaceConnection(SolacePubSubPlusEndpoint endpoint) {
    super(endpoint);

    jcsmpProperties = super.getCommonJCSMPProperties();

    //Set authentication properties
    jcsmpProperties.setProperty("AUTHENTICATION_SCHEME", "AUTHENTICATION_SCHEME_OAUTH2");
    jcsmpProperties.setProperty("SSL_VALIDATE_CERTIFICATE", true);

    try {
      // This must run after the common properties exist, because it writes OAUTH2_ACCESS_TOKEN
      // into them.
      validateOAuthConfiguration();
    } catch (InvalidPropertiesException e) {
      throw new RuntimeCamelException(e);
    }
  }

  @Override
  public synchronized void connect() {
    initConnection(jcsmpProperties);

    // initConnection throws on failure, so the scheduler only gets a session that was created
    // successfully.
    if(tokenRefreshScheduler != null && jcsmpSession != null) {
      tokenRefreshScheduler.start(jcsmpSession, getEndpoint().getAccessTokenFetchIntervalInSecs());
    }
  }

    @Override
    public JCSMPSession getSession() {
        return jcsmpSession;
    }

  @Override
  public synchronized void close() {
    // The manager is stopped first so that no scheduled refresh acts on the session that
    // closeConnection is about to close.
    if(tokenRefreshScheduler != null) {
      tokenRefreshScheduler.close();
    }

    closeConnection();
  }

  @Override
  public XMLMessageProducer getProducer() {
    // This throws a RuntimeCamelException if connect() has not produced a session yet.
    return getOrCreateProducer();
  }

  private void validateOAuthConfiguration() throws InvalidPropertiesException {
    OAuthCredentialType oAuthCredentialType = getEndpoint().getOauthCredentialType();
    String accessToken;

    // Both secure-store types fetch a token immediately and always get a refresh manager. The
    // custom type uses the endpoint's token and only gets a manager when a refresh token exists.
    switch (oAuthCredentialType) {
      case OAUTH2_CLIENT_CREDENTIALS:
        LOG.debug("Using OAUTH2_CLIENT_CREDENTIALS");
        accessToken = SecureStoreOauthTokenProvider.getAccessToken(oAuthCredentialType,
          getEndpoint().getOauth2ClientCredentialsCredentialName());

        tokenRefreshScheduler = new SecureStoreOauthScheduledTokenManager(getEndpoint()
          .createScheduledExecutorService(), getEndpoint().getOauth2ClientCredentialsCredentialName(),
          oAuthCredentialType, accessToken);

        break;

      case OAUTH2_AUTHORIZATION_CODE:
        LOG.debug("Using OAUTH2_AUTHORIZATION_CODE");
        accessToken = SecureStoreOauthTokenProvider.getAccessToken(oAuthCredentialType,
          getEndpoint().getOauth2AuthorizationCodeCredentialName());

        tokenRefreshScheduler = new SecureStoreOauthScheduledTokenManager(getEndpoint()
          .createScheduledExecutorService(), getEndpoint().getOauth2AuthorizationCodeCredentialName(),
          oAuthCredentialType, accessToken);
        break;

      case CUSTOM_OAUTH2:
        LOG.debug("Using CUSTOM_OAUTH2");
        OAuth2Properties oAuthProperties = new OAuth2Properties(getEndpoint());

        //Validate oauth config
        OAuthConfigValidator.validate(oAuthProperties);
        // By this point the validator has already rejected a configuration without an access
        // token.
        accessToken = getEndpoint().getOauthAccessToken();
        if (oAuthProperties.hasRefreshToken()) {
          tokenRefreshScheduler = new CustomOauthScheduledTokenRefreshManager(getEndpoint()
            .createScheduledExecutorService(), oAuthProperties);
        }
        break;
      default:
        throw new IllegalStateException("Invalid OAuth credential type selected={}"
          + getEndpoint().getOauthCredentialType());
    }

    // A blank token only logs an error and construction continues, with OAUTH2_ACCESS_TOKEN left
    // unset rather than set to an empty value.
    if (StringUtils.isBlank(accessToken)) {
      LOG.error("OAuth access token is empty. Will be retried based on the configured "
              + "token refresh interval.");
    } else {
      jcsmpProperties.setProperty("OAUTH2_ACCESS_TOKEN", accessToken);
    }
  }

  private static class OAuthConfigValidator {
    static void validate(OAuth2Properties oAuthProperties) throws InvalidPropertiesException {
      // This runs every constant of the enum in declaration order and stops at the first
      // InvalidPropertiesException. Adding a constant adds a check.
      for (ValidatorsEnum validator : ValidatorsEnum.values()) {
        validator.validate(oAuthProperties);
      }
    }

    /**
     * Request will fail with one of below scenarios:
     * <b>[401 Unauthorized] - Access token is not provided</b>
     */
    @FunctionalInterface
    interface Validator<T> {
      void validate(T properties) throws InvalidPropertiesException;
    }

    private enum ValidatorsEnum {
      NO_ACCESS_TOKEN_VALIDATOR(properties -> {
        if (!properties.hasAccessToken()) {
          throw new InvalidPropertiesException("[401 Unauthorized] - Access token is not provided");
        }
      });

      private final Validator<OAuth2Properties> validator;

      ValidatorsEnum(Validator<OAuth2Properties> validator) { this.validator = validator; }

      void validate(OAuth2Properties oAuthProperties) throws InvalidPropertiesException {
        validator.validate(oAuthProperties);
      }
    }
  }
}
