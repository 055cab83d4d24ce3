package com.jalverex.connector.sapis.connection.oauth;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled Token Refresh Manager that runs a token refresh routine at configured fixed intervals.
 */
public abstract class ScheduledTokenManager {

    // unmodifiable initial delay for the scheduled executor
    public static final long DEFAULT_REFRESH_TOKEN_INITIAL_DELAY_SECS = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(ScheduledTokenManager.class);

    /**
     * close shuts this executor down, which also stops any other task scheduled on it.
     */
    private final ScheduledExecutorService executorService;

    protected ScheduledTokenManager(final ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Updates the configured JCSMP session with the valid OAuth Access Token
     * @param session JCSMP Session
     * @throws JCSMPException Exception during the Session updates
     */
    public abstract void updateSession(JCSMPSession session) throws JCSMPException;

    /**
     * Routine that performs the Token refresh and updates the Token properties
     */
    public abstract void refreshToken();

    /**
     * Returns the valid OAuth Access Token
     * @return OAuth access token
     */
    abstract public String getAccessToken();

    /**
     * Schedules a given JCSMP Session to recurrently undergo a refresh token routine to refresh its OAuth
     * Access Token and update the JCSMP Session with the new Access Token at a configured interval
     *
     * @param session JCSMP Session
     * @param refreshIntervalSeconds in seconds
     */
    public void start(final JCSMPSession session, final long refreshIntervalSeconds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Initiating the scheduled Token refresh thread [Initial Delay: {} secs, Period: {} secs]",
                    DEFAULT_REFRESH_TOKEN_INITIAL_DELAY_SECS, refreshIntervalSeconds);
        }

        // The first run comes one second after start, so the session gets a fresh token almost at
        // once; refreshIntervalSeconds must be positive or scheduleAtFixedRate throws
        // IllegalArgumentException.
        executorService.scheduleAtFixedRate(() -> {
                    // Catching everything matters here: an exception escaping a fixed-rate task
                    // cancels all its later runs.
                    try {
                        // updateSession runs even when refreshToken failed silently, re-sending
                        // the current token.
                        refreshToken();
                        updateSession(session);
                    } catch (JCSMPException e) {
                        LOG.error("Error while updating the Session with OAuth Access Token. ", e);
                    } catch (Exception e) {
                        LOG.error("Error while refreshing/fetching the OAuth Access Token. ", e);
                    }
                },
                DEFAULT_REFRESH_TOKEN_INITIAL_DELAY_SECS,
                refreshIntervalSeconds,
                TimeUnit.SECONDS);
    }

    /**
     * Stops the async thread which refreshes the OAuth Access Token for a JCSMP Session
     */
    public void close() {

        executorService.shutdown();

        try {
            // Waits up to 10 seconds (1 s x 10) for a running refresh to finish before
            // interrupting it.
            if (!executorService.awaitTermination(DEFAULT_REFRESH_TOKEN_INITIAL_DELAY_SECS * 10, TimeUnit.SECONDS)) {
                executorService.shutdownNow(); // Cancel the currently executing tasks
            }
        } catch (InterruptedException e) {
            LOG.warn("{} was interrupted while waiting to shut down", this.getClass().getSimpleName());
            executorService.shutdownNow();
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
