package com.jalverex.connector.core.io.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binder-wide settings: where the Pub/Sub API listens and how the binder logs in to get the
 * access token every call carries.
 */
@Data
@ConfigurationProperties("spring.cloud.stream.salesforce.binder")
public class SFDCBinderProperties {

	/**
	 * Host of the Pub/Sub API.
	 */
	private String pubsubApiEndpoint = "api.pubsub.salesforce.com";
	/**
	 * Port of the Pub/Sub API.
	 */
	private int pubsubApiPort = 7443;
	/**
	 * How the binder logs in. The default is USERNAME_PASSWORD.
	 */
	private AuthFlow authFlow = AuthFlow.USERNAME_PASSWORD;
	/**
	 * Base URL of the login server; the token is requested from its OAuth token endpoint.
	 */
	private String loginUrl = "https://login.salesforce.com";
	/**
	 * Consumer key of the connected app.
	 */
	private String clientId;
	/**
	 * Consumer secret of the connected app (USERNAME_PASSWORD).
	 */
	private String clientSecret;
	/**
	 * Name of the user. It is the username of the password grant and also the subject ("sub") of
	 * the JWT assertion.
	 */
	private String username;
	/**
	 * Password of the user (USERNAME_PASSWORD).
	 */
	private String password;
	/**
	 * PEM file holding the private key that signs the JWT assertion (JWT_BEARER); "classpath:" and
	 * "file:" prefixes apply.
	 */
	private String privateKeyFile;
	/**
	 * Password of an encrypted private key file (JWT_BEARER).
	 */
	private String privateKeyPassword;

	/**
	 * USERNAME_PASSWORD logs in with the OAuth password grant; JWT_BEARER with a JWT signed by the
	 * private key.
	 */
	public enum AuthFlow {
		USERNAME_PASSWORD,
		/**
		 * AuthStrategyFactory switches over these constants without a default, so a new constant
		 * does not compile until it gets a case there.
		 */
		JWT_BEARER
	}
}
