package com.jalverex.connector.sapis.connection;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.proxy.ProxyConfigurationUtil;
import com.jalverex.connector.sapis.outbound.ProducerAckEventHandler;
import com.jalverex.connector.sapis.util.CpiKeystoreUtil;
import com.jalverex.connector.sapis.util.IFlowMonitorUtil;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.solacesystems.jcsmp.Context;
import com.solacesystems.jcsmp.ContextProperties;
import com.solacesystems.jcsmp.InvalidPropertiesException;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.camel.RuntimeCamelException;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Base class for connections to a Solace broker.
 */
public abstract class SolaceConnection {

  private static final Logger LOG =
          LoggerFactory.getLogger(SolaceConnection.class);

  public static final String JCSMP_PREFIX = "jcsmp.";
  public static final String JCSMP_CLIENT_CHANNEL_PROPERTIES = "CLIENT_CHANNEL_PROPERTIES.";

  private final SolacePubSubPlusEndpoint endpoint;
  protected JCSMPSession jcsmpSession;
  protected Context context;
  protected XMLMessageProducer producer;
  protected SolaceSessionEventHandler sessionEventHandler;

  protected SolaceConnection(SolacePubSubPlusEndpoint endpoint) {
    this.endpoint = endpoint;
    this.sessionEventHandler = new SolaceSessionEventHandler(endpoint);

    // Initialize proxy configuration if proxy is enabled
    ProxyConfigurationUtil.initializeProxyConfiguration(endpoint);
  }

  /**
   * Get a JcsmpSession.
   */
  protected JCSMPSession getJcsmpSession(JCSMPProperties jcsmpProperties, Context context)
          throws InvalidPropertiesException {
    return JCSMPFactory.onlyInstance().createSession(
            jcsmpProperties, context, sessionEventHandler);
  }

  abstract public void connect();
  abstract public JCSMPSession getSession();
  abstract public void close();

  /**
   * Get the message producer.
   *
   * @return the XMLMessageProducer
   */
  abstract public XMLMessageProducer getProducer();

  /**
   * <p>Returns common JcsmpProperties. The other connection
   * types can inherit these and add to them.
   *
   * @return JCSMPProperties
   */
  protected JCSMPProperties getCommonJCSMPProperties() {
    // Defaults are written first so endpoint-supplied keys with the same name overwrite them.
    final Properties customProperties = new Properties();

    setDefaultJcsmpProperties(customProperties);
    setJcsmpPropertiesFromEndpoint(customProperties);

    final JCSMPProperties jcsmpProperties = JCSMPProperties.fromProperties(customProperties);

    // Host and VPN are set after conversion, so they override any "host" or "vpn_name" given in
    // the endpoint's JCSMP properties.
    jcsmpProperties.setProperty("host", endpoint.getHost());
    jcsmpProperties.setProperty("vpn_name", endpoint.getMessageVpn());

    // pass in username if it not null  -- used to work with basic auth
    // if it is null, then the API will take the username from oauth token
    if (endpoint.getUsername() != null) {
      jcsmpProperties.setProperty(JCSMPProperties.USERNAME, endpoint.getUsername());
    }

    CpiKeystoreUtil.configureCpiKeystoreIfEnabledForJCSMPProperties(endpoint.getJcsmpProperties(),
            jcsmpProperties);
    return jcsmpProperties;
  }

  private void setDefaultJcsmpProperties(final Properties jcsmpProperties) {
    //Set default values
    jcsmpProperties.setProperty(JCSMP_PREFIX + "reapply_subscriptions", "true");
    // A window of 1 allows only one unacknowledged guaranteed message in flight at a time.
    jcsmpProperties.setProperty(JCSMP_PREFIX + "pub_ack_window_size", "1");
    // -1 retries reconnection without limit.
    jcsmpProperties.setProperty(
            JCSMP_PREFIX + JCSMP_CLIENT_CHANNEL_PROPERTIES + "ReconnectRetries",
            "-1");
  }

  protected void setJcsmpPropertiesFromEndpoint(final Properties properties) {
    // Null or empty endpoint properties leave only the defaults.
    if (endpoint.getJcsmpProperties() != null && !endpoint.getJcsmpProperties().isEmpty()) {
      Map<String, Object> jcsmpProperties = new HashMap<>(endpoint.getJcsmpProperties());

      // Keys with this prefix are dropped case-insensitively so they never reach JCSMP; the map is
      // a copy, so the endpoint's own map is untouched.
      jcsmpProperties.keySet()
              .removeIf(k -> k.toLowerCase().startsWith("ADAPTER.CUSTOM_PROP.".toLowerCase()));

      for (Map.Entry<String, Object> entry : jcsmpProperties.entrySet()) {
        // Only the exact lower-case key "client_name" is randomised; other keys and values are
        // trimmed, while the client name value is used untrimmed.
        if ("client_name".equals(entry.getKey())) {
          properties.put(JCSMP_PREFIX + entry.getKey().trim(), getRandomisedClientName(entry.getValue().toString()));
        } else {
          properties.put(JCSMP_PREFIX + entry.getKey().trim(), entry.getValue().toString().trim());
        }
      }
    }
  }

  private String getRandomisedClientName(String givenClientValue){
    // Appends a 10-character random suffix, e.g. "app" becomes "app/Ab3dE9xZ1q", so several
    // connections with the same configured name get distinct client names.
    return String.format("%s/%s", givenClientValue, RandomStringUtils.randomAlphanumeric(10));
  }

  //For internal connection cleanup
  protected synchronized void closeConnection() {
    LOG.debug("Closing SolaceConnection for endpoint: {}", endpoint.getHost());

    // Close in proper order: Producer -> Session -> Context
    // CRITICAL: Do NOT close producer if session is reconnecting

    // 1. Close Producer first - BUT ONLY if session is not reconnecting
    if (producer != null) {
      // While reconnecting the producer is dropped without close(); the reference is still cleared
      // so a new one is created next time.
      if (sessionEventHandler != null && !sessionEventHandler.isReconnecting()) {
        try {
          producer.close();
          LOG.debug("XMLMessageProducer closed successfully");
        } catch (Exception e) {
          LOG.error("Error closing XMLMessageProducer: {}", e.getMessage(), e);
        } finally {
          producer = null;
        }
      } else {
        LOG.debug("Skipping producer close - session is reconnecting");
        producer = null;
      }
    }

    // 2. Close Session
    if (jcsmpSession != null) {
      try {
        jcsmpSession.closeSession();
        LOG.debug("JCSMPSession closed successfully");
      } catch (Exception e) {
        LOG.error("Error closing JCSMPSession: {}", e.getMessage(), e);
      } finally {
        jcsmpSession = null;
      }
    }

    // 3. Destroy Context
    if (context != null) {
      try {
        context.destroy();
        LOG.debug("JCSMP Context destroyed successfully");
      } catch (Exception e) {
        LOG.error("Error destroying JCSMP Context: {}", e.getMessage(), e);
      } finally {
        context = null;
      }
    }

    LOG.debug("SolaceConnection cleanup completed for endpoint: {}", endpoint.getHost());
  }

  protected synchronized void initConnection(JCSMPProperties jcsmpProperties) {
    // Idempotent: an existing session means already connected; closeConnection() nulls it so a
    // later call reconnects.
    if (jcsmpSession != null) return;

    LogWrapper.INFO.log(LOG, "Connecting to {}", getEndpoint().getHost());

    // A fresh context per connection, destroyed in closeConnection().
    context = JCSMPFactory.onlyInstance().createContext(new ContextProperties());
    try {
      jcsmpSession = getJcsmpSession(jcsmpProperties, context);
      jcsmpSession.connect();
      // Clear any existing error flag after successful connection
      IFlowMonitorUtil.getInstance().publishOkEvent(endpoint);
    } catch (JCSMPException e) {
      LOG.error("Failed to connect to {} | causeChain: {}", getEndpoint().getHost(), formatCauseChain(e), e);

      // Publish error event for iFlow monitoring
      IFlowMonitorUtil.getInstance().publishErrorEvent(endpoint, e);

      // The failed session and its context are dropped, so a later initConnection() connects anew.
      closeConnection();
      throw new RuntimeCamelException(e);
    }
  }

  /**
   * Build a compact single-line string of the exception cause chain.
   * Shows class names and messages to help users quickly identify root causes.
   * Format: <Class>: msg -> <Class>: msg -> ...
   */
  private static String formatCauseChain(Throwable t) {
    // For example, "a.B: outer -> a.C: root" lists the outermost exception first and the root
    // cause last.
    return ExceptionUtils.getThrowableList(t).stream()
            .map(c -> c.getClass().getName() + ": " + c.getMessage())
            .collect(Collectors.joining(" -> "));
  }

  /*
   * <p>Creates the producer if one does not exist. If one
   * exists, it will return the existing one.
   *
   * @return the producer
   */
  protected XMLMessageProducer getOrCreateProducer() {
    // Unsynchronized fast path; the second check inside the lock keeps concurrent callers from
    // creating two producers.
    if (producer != null) {
      return producer;
    }

    synchronized (this) {
      if (producer != null) {
        return producer;
      }

      // Requires connect() first; closeConnection() also makes this fail until reconnecting.
      if (jcsmpSession == null) {
        throw new RuntimeCamelException("JCSMPSession connection is required to create Producer");
      }

      try {
        producer = jcsmpSession.getMessageProducer(new ProducerAckEventHandler());

        return producer;
      }
      catch (JCSMPException e) {
        throw new RuntimeCamelException(e);
      }
    }
  }

  // Getters
  protected Context getContext() {
    return context;
  }

  SolacePubSubPlusEndpoint getEndpoint() {
    return endpoint;
  }
}
