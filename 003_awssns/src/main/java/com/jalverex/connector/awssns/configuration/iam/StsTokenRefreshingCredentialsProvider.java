/*
 * Supplies AWS session credentials fetched from STS by a subclass, and caches them so they are
 * refreshed before they expire. The constructor reads the stale time, the prefetch time and an
 * async flag from the Spring Environment. cacheInit must then be called with an STS client,
 * because it builds the CachedSupplier that both resolveCredentials and close dereference. On each
 * refresh the cache calls updateSessionCredentials. That method asks getUpdatedCredentials for new
 * credentials and places the stale and prefetch instants before their expiration. When the async
 * flag is set, prefetching runs on a named background thread.
 */
package com.jalverex.connector.awssns.configuration.iam;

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

  /**
   * With these defaults, credentials expiring 60 minutes after a refresh are prefetched from
   * minute 55 onward and count as stale from minute 59.
   */
  private static final Duration DEFAULT_STALE_TIME = Duration.ofMinutes(1);
  private static final Duration DEFAULT_PREFETCH_TIME = Duration.ofMinutes(5);

  /**
   * Stays null until cacheInit runs; subclasses receive it through getUpdatedCredentials.
   */
  protected StsClient stsClient;
  /**
   * Stays null until cacheInit builds it, so resolveCredentials and close fail if called first.
   */
  private CachedSupplier<AwsSessionCredentials> sessionCache;

  private final Duration staleTime;
  private final Duration prefetchTime;
  /**
   * Falls back to false when the property is absent, so async prefetch is opt-in.
   */
  private final Boolean asyncCredentialUpdateEnabled;
  private final String asyncThreadName;

  protected StsTokenRefreshingCredentialsProvider(Environment environment, String asyncThreadName) {
    this.staleTime = environment.getProperty(STALE_TIME_PROPERTY, Duration.class, DEFAULT_STALE_TIME);
    this.prefetchTime = environment.getProperty(PREFETCH_TIME_PROPERTY, Duration.class, DEFAULT_PREFETCH_TIME);
    this.asyncCredentialUpdateEnabled =
      environment.getProperty(ASYNC_CREDENTIALS_UPDATE_PROPERTY, Boolean.class, false);
    this.asyncThreadName = asyncThreadName;
  }

  /**
   * Must run before any credential lookup, since it stores the client that the refresh callback
   * uses. The cache is named after toString, so cache log messages show the provider name.
   */
  public void cacheInit(StsClient stsClient) {
    this.stsClient = Validate.notNull(stsClient, "STS client must not be null.");
    log.debug(() -> "Initialized STS client.");
    CachedSupplier.Builder<AwsSessionCredentials> cacheBuilder = CachedSupplier.builder(this::updateSessionCredentials)
      .cachedValueName(toString());
    log.debug(() -> "Created CachedSupplier builder.");
    // Boolean.TRUE.equals also tolerates a null flag and treats it as disabled.
    if (Boolean.TRUE.equals(asyncCredentialUpdateEnabled)) {
      // Without this, the builder's default prefetch strategy applies instead of a background
      // thread.
      cacheBuilder.prefetchStrategy(new NonBlocking(asyncThreadName));
      log.debug(() -> "Enabled async credential update with thread name: " + asyncThreadName);
    }
    this.sessionCache = cacheBuilder.build();
    log.debug(() -> "Built session cache.");
  }

  /**
   * Refresh callback for the cache. With the defaults and a token expiring at 12:00, it returns
   * credentials that are prefetched from 11:55 and treated as stale from 11:59.
   */
  private RefreshResult<AwsSessionCredentials> updateSessionCredentials() {
    AwsSessionCredentials credentials = getUpdatedCredentials(stsClient);
    // Credentials without an expiration cannot be given stale or prefetch times, so the refresh
    // fails with IllegalStateException.
    Instant actualTokenExpiration = credentials.expirationTime()
      .orElseThrow(() -> new IllegalStateException("Sourced credentials have no expiration value"));

    return RefreshResult.builder(credentials)
      .staleTime(actualTokenExpiration.minus(staleTime))
      .prefetchTime(actualTokenExpiration.minus(prefetchTime))
      .build();
  }

  @Override
  public AwsCredentials resolveCredentials() {
    // Returns the cached credentials. A refresh is triggered first once the stale or prefetch
    // instant from the last refresh has passed.
    AwsSessionCredentials credentials = sessionCache.get();

    credentials.expirationTime()
      .ifPresent(t -> log.debug(
        () -> "Using STS credentials with expiration time of " + t));

    return credentials;
  }

  @Override
  public void close() {
    // Shuts down the cache, including its background thread when non-blocking prefetch was
    // enabled.
    sessionCache.close();
  }

  public Duration staleTime() {
    return staleTime;
  }

  public Duration prefetchTime() {
    return prefetchTime;
  }

  @Override
  public String toString() {
    // Also used as the cache name in cacheInit.
    return ToString.create(providerName());
  }

  /**
   * Provide credentials, each concrete provider should implement its own credentials acquiring mechanism
   * @param stsClient fully configured client for the AWS STS service
   * @return credentials enriched with expiration date
   */
  protected abstract AwsSessionCredentials getUpdatedCredentials(StsClient stsClient);

  /**
   * Provider name used for {@link #toString()} typically equal to the name of the provider class
   * @return provider name
   */
  protected abstract String providerName();

}
