/*
 * Supplies AWS session credentials obtained from STS and caches them until shortly before they
 * expire. Subclasses fetch fresh credentials through getUpdatedCredentials and name themselves
 * through providerName, while this class reads the stale margin, the prefetch margin and the async
 * flag from the Spring Environment when it is constructed. cacheInit must run before
 * resolveCredentials or close, because it assigns both the STS client and the CachedSupplier that
 * those methods rely on. Each refresh goes through updateSessionCredentials, which turns the
 * token's expiration into the cache's stale and prefetch instants.
 */
package com.jalverex.connector.awssqs.configuration.iam;

import java.time.Duration;
import java.time.Instant;

import org.springframework.core.env.Environment;

import software.amazon.awssdk.annotations.ThreadSafe;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.utils.Logger;
import software.amazon.awssdk.utils.SdkAutoCloseable;
import software.amazon.awssdk.utils.ToString;
import software.amazon.awssdk.utils.Validate;
import software.amazon.awssdk.utils.cache.CachedSupplier;
import software.amazon.awssdk.utils.cache.NonBlocking;
import software.amazon.awssdk.utils.cache.RefreshResult;

@ThreadSafe
public abstract class StsTokenRefreshingCredentialsProvider implements AwsCredentialsProvider, SdkAutoCloseable {
	private static final Logger log = Logger.loggerFor(StsTokenRefreshingCredentialsProvider.class);

	public static final String PREFETCH_TIME_PROPERTY = "spring.cloud.aws.credentials.sts.prefetch-time";
	public static final String STALE_TIME_PROPERTY = "spring.cloud.aws.credentials.sts.stale-time";
	public static final String ASYNC_CREDENTIALS_UPDATE_PROPERTY = "spring.cloud.aws.credentials.sts.is-async-credentials-update";

	private static final Duration DEFAULT_STALE_TIME = Duration.ofMinutes(1);
	private static final Duration DEFAULT_PREFETCH_TIME = Duration.ofMinutes(5);

	protected StsClient stsClient;
	private CachedSupplier<AwsSessionCredentials> sessionCache;

	private final Duration staleTime;
	private final Duration prefetchTime;
	private final Boolean asyncCredentialUpdateEnabled;
	private final String asyncThreadName;

	/**
	 * Unset properties fall back to a one-minute stale margin, a five-minute prefetch margin and
	 * synchronous refresh.
	 */
	protected StsTokenRefreshingCredentialsProvider(Environment environment, String asyncThreadName) {
		this.staleTime = environment.getProperty(STALE_TIME_PROPERTY, Duration.class, DEFAULT_STALE_TIME);
		this.prefetchTime = environment.getProperty(PREFETCH_TIME_PROPERTY, Duration.class, DEFAULT_PREFETCH_TIME);
		this.asyncCredentialUpdateEnabled = environment.getProperty(ASYNC_CREDENTIALS_UPDATE_PROPERTY, Boolean.class,
				Boolean.FALSE);
		this.asyncThreadName = asyncThreadName;
	}

	public void cacheInit(StsClient stsClient) {
		this.stsClient = Validate.notNull(stsClient, "STS client must not be null.");
		log.debug(() -> "Initialized STS client.");

		CachedSupplier.Builder<AwsSessionCredentials> cacheBuilder = CachedSupplier
				.builder(this::updateSessionCredentials).cachedValueName(toString());

		log.debug(() -> "Created CachedSupplier builder.");

		// With the flag on, prefetching runs through a NonBlocking strategy that uses the given
		// thread name. Otherwise the builder's default strategy is used.
		if (Boolean.TRUE.equals(asyncCredentialUpdateEnabled)) {
			cacheBuilder.prefetchStrategy(new NonBlocking(asyncThreadName));
			log.debug(() -> "Enabled async credential update with thread name: " + asyncThreadName);
		}

		this.sessionCache = cacheBuilder.build();
		log.debug(() -> "Built session cache.");
	}

	private RefreshResult<AwsSessionCredentials> updateSessionCredentials() {
		AwsSessionCredentials credentials = getUpdatedCredentials(stsClient);

		// Credentials without an expiration cannot be scheduled, so the refresh fails with
		// IllegalStateException.
		Instant actualTokenExpiration = credentials.expirationTime()
				.orElseThrow(() -> new IllegalStateException("Sourced credentials have no expiration value"));

		// With the defaults, a token expiring at time T is prefetched from T minus five minutes.
		// It is treated as stale from T minus one minute, and from then on callers wait for a new
		// token.
		return RefreshResult.builder(credentials)
				.staleTime(actualTokenExpiration.minus(this.staleTime))
				.prefetchTime(actualTokenExpiration.minus(this.prefetchTime))
				.build();
	}

	@Override
	public AwsCredentials resolveCredentials() {
		// Returns the cached credentials, refreshing them first once the prefetch or stale instant
		// has passed.
		AwsSessionCredentials credentials = sessionCache.get();

		credentials.expirationTime().ifPresent(t -> log.debug(() -> "Using STS credentials with expiration time of " + t));

		return credentials;
	}

	@Override
	public void close() {
		this.sessionCache.close();
	}

	protected abstract AwsSessionCredentials getUpdatedCredentials(StsClient stsClient);

	public Duration staleTime() {
		return staleTime;
	}

	public Duration prefetchTime() {
		return prefetchTime;
	}

	@Override
	public String toString() {
		return ToString.create(providerName());
	}

	protected abstract String providerName();
}
