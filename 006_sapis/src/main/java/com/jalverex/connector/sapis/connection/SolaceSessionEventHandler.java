/*
 * Receives JCSMP session events for one endpoint and translates them into monitoring events. It
 * also tracks whether the session is currently reconnecting. closeConnection reads that flag to
 * skip closing the producer during a reconnect. On each reconnect attempt with a proxy enabled,
 * the proxy configuration is refreshed first.
 */
package com.jalverex.connector.sapis.connection;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.proxy.ProxyConfigurationUtil;
import com.jalverex.connector.sapis.util.IFlowMonitorUtil;
import com.solacesystems.jcsmp.SessionEvent;
import com.solacesystems.jcsmp.SessionEventArgs;
import com.solacesystems.jcsmp.SessionEventHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Handles events related to the Jcsmp connection.
 */
public class SolaceSessionEventHandler implements SessionEventHandler {

  private static final Logger LOG =
          LoggerFactory.getLogger(SolaceSessionEventHandler.class);

  private final SolacePubSubPlusEndpoint endpoint;
  // Exposed flag so other components can avoid closing objects while reconnecting
  private final AtomicBoolean inReconnectingState = new AtomicBoolean(false);

  public SolaceSessionEventHandler(SolacePubSubPlusEndpoint endpoint) {
    this.endpoint = endpoint;
  }

  public boolean isReconnecting() {
    return inReconnectingState.get();
  }

  @Override
  public void handleEvent(SessionEventArgs event) {
    SessionEvent eventCode = event.getEvent();
    switch (eventCode) {
      case RECONNECTING:
        LOG.warn("Session reconnecting: {}", event.getInfo());

        // For proxy enabled connections, refresh JWT token before reconnecting
        if (ProxyConfigurationUtil.isProxyEnabled(endpoint)) {
          LOG.info("Proxy is enabled, attempting to refresh JWT token for reconnection");
          // A refresh failure is only logged, so the rest of the event handling still runs.
          try {
            boolean refreshed = ProxyConfigurationUtil.refreshProxyConfiguration(endpoint);
            if (refreshed) {
              LOG.info("Successfully refreshed proxy configuration with new JWT token");
            } else {
              LOG.warn("Failed to refresh proxy configuration, connection may fail");
            }
          } catch (Exception e) {
            LOG.error("Exception occurred while refreshing proxy configuration during reconnection", e);
          }
        }

        // Publish error event and set flag on first reconnecting event
        if (inReconnectingState.compareAndSet(false, true)) {
          IFlowMonitorUtil.getInstance().publishErrorEvent(endpoint, event.getException());
        }
        break;
      case RECONNECTED:
        LOG.info("Session reconnected");
        // Clearing the flag lets the next outage publish its error again.
        inReconnectingState.set(false);

        // Clear error flag after successful reconnection
        IFlowMonitorUtil.getInstance().publishOkEvent(endpoint);
        break;
      case DOWN_ERROR:
        LOG.error("Session down with error: {}", event.getInfo());
        // The reconnect attempt has ended, so the flag is cleared and the error is published
        // unconditionally.
        inReconnectingState.set(false);

        // Publish error event for disconnection
        IFlowMonitorUtil.getInstance().publishErrorEvent(endpoint, event.getException());
        break;
      // All other session events are ignored.
      default: break;
    }
  }
}
