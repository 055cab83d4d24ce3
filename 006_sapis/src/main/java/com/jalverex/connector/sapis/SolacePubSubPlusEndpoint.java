package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.connection.AuthenticationType;
import com.jalverex.connector.sapis.connection.SolaceConnection;
import com.jalverex.connector.sapis.connection.SolaceConnectionFactory;
import com.jalverex.connector.sapis.connection.oauth.OAuthCredentialType;
import com.jalverex.connector.sapis.connection.proxy.ProxyType;
import com.jalverex.connector.sapis.inbound.AcknowledgmentMode;
import com.jalverex.connector.sapis.inbound.ConsumerMode;
import com.jalverex.connector.sapis.outbound.DeliveryMode;
import com.jalverex.connector.sapis.outbound.EndpointType;
import com.jalverex.connector.sapis.outbound.MessageType;
import com.jalverex.connector.sapis.retry.BackOffHandler;
import com.jalverex.connector.sapis.retry.ExponentialBackOffHandler;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.jalverex.connector.sapis.util.QueueAccessType;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.jalverex.connector.sapis.util.SapTableAttributeUtil;
import com.solacesystems.jcsmp.XMLMessage;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.impl.DefaultConsumer;
import org.apache.camel.impl.DefaultEndpoint;
import org.apache.camel.spi.UriParam;
import org.apache.camel.util.backoff.BackOff;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SolacePubSubPlusEndpoint extends DefaultEndpoint {

  private static final Logger LOG = LoggerFactory.getLogger(SolacePubSubPlusEndpoint.class);

  private SolacePubSubPlusComponent component;
  private SolaceConnectionFactory solaceConnectionFactory = new SolaceConnectionFactory();

  @UriParam
  private String username;

  @UriParam
  private String password;

  @UriParam
  private AuthenticationType authenticationType = AuthenticationType.BASIC;

  @UriParam
  private String host;

  @UriParam
  private String messageVpn;

  @UriParam
  private ProxyType proxyType = ProxyType.INTERNET;
  
  @UriParam
  private String locationId;
  
  /**
   * Starts empty rather than null, so callers can read it without a null check until XML is
   * supplied.
   */
  @UriParam
  private Map<String, Object> jcsmpProperties = Collections.emptyMap();

  @UriParam
  private String keyStoreAlias;

  @UriParam
  private String trustStoreAlias;

  @UriParam
  private String queueName;

  @UriParam
  private String selector;

  @UriParam
  private String topicEndpointName;

  @UriParam
  private String dteTopicName;

  @UriParam
  private AcknowledgmentMode ackMode = AcknowledgmentMode.AUTOMATIC_ON_EXCHANGE_COMPLETE;

  @UriParam
  private XMLMessage.Outcome failedMessageSettlementOutcome = XMLMessage.Outcome.FAILED;

  /**
   * Starts as an empty set until subscriptions are parsed from XML.
   */
  @UriParam
  private Set<String> topicSubscriptions = Collections.emptySet();

  @UriParam
  private ConsumerMode consumerMode = ConsumerMode.GUARANTEED;

  /**
   * Consumers process synchronously by default.
   */
  @UriParam
  private boolean asyncConsumer = Boolean.FALSE;

  /**
   * Defaults to a single consumer; the setter refuses values below 1.
   */
  @UriParam
  private int parallelConsumers = 1;

  /**
   * Default retry settings: 5 attempts, starting at 1000 ms, at most 30000 ms between tries, and a
   * multiplier of 3.
   */
  @UriParam
  private long maxMessageProcessingAttempts = 5;

  @UriParam
  private long messageRetryInitialDelayInterval = 1000;

  @UriParam
  private long messageRetryMaxDelayInterval = 30000;

  @UriParam
  private double messageRetryDelayIntervalMultiplier = 3;

  @UriParam
  private String sslKeystorePath;

  @UriParam
  private String sslKeystorePassword;

  @UriParam
  private String sslTruststorePath;

  @UriParam
  private String sslTruststorePassword;

  @UriParam
  private String oauthAccessToken;

  @UriParam
  private String oauthRefreshToken;

  @UriParam
  private String oauthClientId;

  @UriParam
  private String oauthRefreshTokenUrl;

  /**
   * Defaults to five minutes: 5 * 60 = 300 seconds.
   */
  @UriParam
  private Long accessTokenFetchIntervalInSecs = 5 * 60L;
  
  @UriParam
  private OAuthCredentialType oauthCredentialType = OAuthCredentialType.OAUTH2_CLIENT_CREDENTIALS;
  
  @UriParam
  private String oauth2ClientCredentialsCredentialName;
  
  @UriParam
  private String oauth2AuthorizationCodeCredentialName;

  @UriParam
  private String adapterInstanceID;

  /**
   * Instance locking is off unless it is switched on.
   */
  @UriParam
  private Boolean instanceLockEnabled = Boolean.FALSE;

  @UriParam
  private Boolean requestReply = false;

  /**
   * Default reply timeout is 1000 ms, inside the 1 ms to one hour range checked by the setter.
   */
  @UriParam
  private Long replyTimeout = 1000L;

  @UriParam
  private DeliveryMode deliveryMode;

  @UriParam
  private EndpointType endpointType = EndpointType.TOPIC;

  @UriParam
  private String destinationName;

  @UriParam
  private MessageType messageType = MessageType.AUTOMATIC;

  @UriParam
  private boolean provisionQueue = false;

  @UriParam
  private QueueAccessType provisionQueueAccessType = QueueAccessType.DEFAULT;

  /**
   * Starts from the provisioner's default redelivery count, not from null.
   */
  @UriParam
  private Integer provisionQueueMaxRedeliveryCount = QueueProvisioner.DEFAULT_MSG_MAX_REDELIVERY_COUNT;

  @UriParam
  private String applicationMessageId;

  @UriParam
  private String applicationMessageType;

  @UriParam
  private String correlationId;

  @UriParam
  private Integer cosValue;

  @UriParam
  private Boolean dmqEligible;

  @UriParam
  private Long ttl;

  @UriParam
  private Boolean elidingEligible;

  @UriParam
  private Integer priority;

  @UriParam
  private String senderId;

  @UriParam
  private Long senderTimestamp;

  @UriParam
  private Long sequenceNumber;

  @UriParam
  private Boolean reply;

  @UriParam
  private String replyToDestination;

  @UriParam
  private EndpointType replyToEndpointType;

  /**
   * Stays null until properties are supplied; an empty parse result also leaves it null.
   */
  @UriParam
  private Map<String, Object> userProperties;

  public SolacePubSubPlusEndpoint() {
  }

  public SolacePubSubPlusEndpoint(String endpointUri, SolacePubSubPlusComponent component) throws URISyntaxException {
    super(endpointUri, component);
    // The component is kept in a field of its own as well as being passed to the superclass.
    this.component = component;
  }

  /**
   * The remaining part of the URI is ignored; all configuration comes from URI parameters.
   */
  public SolacePubSubPlusEndpoint(String uri, String remaining, SolacePubSubPlusComponent component)
      throws URISyntaxException {
    this(uri, component);
  }

  @Override
  public Producer createProducer() throws Exception {
    LogWrapper.DEBUG.log(LOG, "Creating producer");
    return new SolacePubSubPlusProducer(this);
  }

  @Override
  public Consumer createConsumer(Processor processor) throws Exception {
    // The Camel context name is used as the iFlow name in the log lines and by the cluster-locked
    // consumer.
    String iFlowName = this.getCamelContext().getName();
    DefaultConsumer consumer;
    // Cluster-locked consumers are chosen only when instance locking is enabled; otherwise every
    // deployment gets a plain consumer.
    if (isInstanceLockEnabled()) {
      LOG.info("Creating cluster locked consumer for iFlow = {}", iFlowName);
      consumer = new ClusterAwareSolacePubSubPlusConsumer(this, processor, iFlowName);
    } else {
      LOG.info("Creating consumer for iFlow = {}", iFlowName);
      consumer = new SolacePubSubPlusConsumer(this, processor);
    }

    // Camel consumer configuration is applied to either kind of consumer before it is handed back.
    configureConsumer(consumer);
    return consumer;
  }

  @Override
  public boolean isSingleton() {
    // A single endpoint instance is shared for every use of its URI.
    return true;
  }

  public String getUsername() {
    return username;
  }

  /**
   * The user name for authentication (aka as client username).
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public String getMessageVpn() {
    return messageVpn;
  }

  /**
   * Message vpn to use.
   */
  public void setMessageVpn(String messageVpn) {
    this.messageVpn = messageVpn;
  }

  public String getPassword() {
    return password;
  }

  /**
   * The password for authentication (aka as client password).
   */
  public void setPassword(String password) {
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  /**
   * Solace PubSub+ broker URL to connect to.
   */
  public void setHost(String host) {
    this.host = host;
  }
  
  public void setProxyType(ProxyType proxyType) {
    this.proxyType = proxyType;    
  }
  
  public ProxyType getProxyType() {
    return this.proxyType;    
  }
  
  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }
  
  public String getLocationId() {
    return this.locationId;
  }

  public Map<String, Object> getJcsmpProperties() {
    return jcsmpProperties;
  }

  /**
   * JCSMP properties to use.
   */
  public void setJcsmpProperties(String jcsmpPropertiesStr) {
    LogWrapper.DEBUG.log(LOG, "Parsing the TableMetadata XML content = {}", jcsmpPropertiesStr);
    // The input is table-attribute XML, and this replaces the whole property map rather than
    // merging into it.
    jcsmpProperties = SapTableAttributeUtil.transformTableAttributeXmlToJavaMap(jcsmpPropertiesStr);
  }

  public String getQueueName() {
    return queueName;
  }

  /**
   * Selects a Solace PubSub+ queue name
   *
   * @param queueName
   */
  public void setQueueName(String queueName) {
    // Surrounding whitespace is removed so a padded name from configuration names the same queue.
    this.queueName = queueName.trim();
  }

  public String getSelector() {
    return selector;
  }

  /**
   * Sets the JMS selector to use
   */
  public void setSelector(String selector) {
    // The selector is trimmed in the same way as the queue name.
    this.selector = selector.trim();
  }

  public String getTopicEndpointName() {
    return topicEndpointName;
  }

  /**
   * Name of the topic endpoint.
   */
  public void setTopicEndpointName(String topicEndpointName) {
    this.topicEndpointName = topicEndpointName;
  }

  public String getDteTopicName() {
    return dteTopicName;
  }

  /**
   * Solace PubSub+ Dynamic Topic Endpoint name. The messages received on this topic would be added to the topic
   * endpoint name (specified using the `topicEndpointName` option).
   */
  public void setDteTopicName(String dteTopicName) {
    this.dteTopicName = dteTopicName;
  }

  public AcknowledgmentMode getAckMode() {
    return ackMode;
  }

  /**
   * Message acknowledgement mode
   */
  public void setAckMode(AcknowledgmentMode ackMode) {
    this.ackMode = ackMode;
  }

  public XMLMessage.Outcome getFailedMessageSettlementOutcome() {
    return failedMessageSettlementOutcome;
  }

  /**
   * Outcome of Solace PubSub+ broker message settlement in case the iFlow processing fails. Only `FAILED` and
   * `REJECTED` are supported.
   */
  public void setFailedMessageSettlementOutcome(XMLMessage.Outcome failedMessageSettlementOutcome) {
    // Only FAILED and REJECTED are accepted; any other outcome is refused here, so the stored
    // value is always one of these two.
    if (failedMessageSettlementOutcome.equals(XMLMessage.Outcome.FAILED) ||
        failedMessageSettlementOutcome.equals(XMLMessage.Outcome.REJECTED)) {
      this.failedMessageSettlementOutcome = failedMessageSettlementOutcome;
    } else {
      throw new IllegalArgumentException(String.format("failedMessageSettlementOutcome=%s is not supported",
          failedMessageSettlementOutcome));
    }
  }

  public Set<String> getTopicSubscriptions() {
    return topicSubscriptions;
  }

  /**
   * Sets the Solace PubSub+ topic subscriptions to use
   *
   * @param topicSubscriptions
   */
  public void setTopicSubscriptions(String topicSubscriptions) {
    LogWrapper.DEBUG.log(LOG, "Parsing the TableMetadata XML content = {}", topicSubscriptions);
    // The XML list is trimmed entry by entry and collected into a set, so duplicate or
    // space-padded subscriptions collapse to one entry.
    this.topicSubscriptions = SapTableAttributeUtil.transformTableAttributeXmlToList(topicSubscriptions).stream()
        .map(String::trim)
        .collect(Collectors.toSet());
  }

  public EndpointType getEndpointType() {
    return endpointType;
  }

  /**
   * Solace PubSub+ destination type
   */
  public void setEndpointType(EndpointType endpointType) {
    this.endpointType = endpointType;
  }

  public String getDestinationName() {
    return destinationName;
  }

  /**
   * Solace PubSub+ destination name
   */
  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
  }

  public DeliveryMode getDeliveryMode() {
    return deliveryMode;
  }

  /**
   * Message delivery mode, i.e., `DIRECT` or `PERSISTENT`
   */
  public void setDeliveryMode(DeliveryMode deliveryMode) {
    this.deliveryMode = deliveryMode;
  }

  public ConsumerMode getConsumerMode() {
    return consumerMode;
  }

  /**
   * Solace PubSub+ consumer mode
   *
   * @param consumerMode
   */
  public void setConsumerMode(ConsumerMode consumerMode) {
    this.consumerMode = consumerMode;
  }

  public int getParallelConsumers() {
    return parallelConsumers;
  }

  /**
   * Number of parallel consumers. Specifying a value greater than 1 would enable parallel processing of the received
   * messages by the iFlow. Must be greater than 0.
   */
  public void setParallelConsumers(int parallelConsumers) {
    // Zero or a negative count is refused, because at least one consumer must run.
    Validate.isTrue(parallelConsumers > 0, "parallelConsumers=%d must be greater than 0", parallelConsumers);
    this.parallelConsumers = parallelConsumers;
  }

  /**
   * Maximum number of attempts to retry the processing of a message.
   */
  public void setMaxMessageProcessingAttempts(long maxMessageProcessingAttempts) {
    // At least one processing attempt is required.
    Validate.isTrue(maxMessageProcessingAttempts > 0, "maxMessageProcessingAttempts=%d must be greater than 0",
        maxMessageProcessingAttempts);
    this.maxMessageProcessingAttempts = maxMessageProcessingAttempts;
  }

  /**
   * Time to wait before the first attempt to retry the processing of a message (if the message processing
   * previously failed). Please see `messageRetryDelayIntervalMultiplier` and `messageRetryMaxDelayInterval`
   * for details on the subsequent retry attempts.
   *
   * @param messageRetryInitialDelayInterval time in milliseconds
   */
  public void setMessageRetryInitialDelayInterval(long messageRetryInitialDelayInterval) {
    Validate.isTrue(messageRetryInitialDelayInterval > 0, "messageRetryInitialDelayInterval=%d must be greater than 0",
        messageRetryInitialDelayInterval);
    this.messageRetryInitialDelayInterval = messageRetryInitialDelayInterval;
  }

  /**
   * Maximum time between any retries (if the message processing previously failed). Used to limit the maximum retry
   * time when `messageRetryDelayIntervalMultiplier` is larger than 1
   *
   * @param messageRetryMaxDelayInterval time in milliseconds
   */
  public void setMessageRetryMaxDelayInterval(long messageRetryMaxDelayInterval) {
    Validate.isTrue(messageRetryMaxDelayInterval > 0, "messageRetryMaxDelayInterval=%d must be greater than 0",
        messageRetryMaxDelayInterval);
    this.messageRetryMaxDelayInterval = messageRetryMaxDelayInterval;
  }

  /**
   * Multiplier to apply to the previous retry interval to calculate the next retry interval.
   * Example values: 1 means constant intervals; 2 means doubling the interval for each attempt
   */
  public void setMessageRetryDelayIntervalMultiplier(double messageRetryDelayIntervalMultiplier) {
    // A multiplier below 1 would shrink the delays, so 1 (constant intervals) is the lowest value
    // allowed.
    Validate.isTrue(messageRetryDelayIntervalMultiplier >= 1,
        "messageRetryDelayIntervalMultiplier=%s must be greater than or equal to 1",
        messageRetryDelayIntervalMultiplier);
    this.messageRetryDelayIntervalMultiplier = messageRetryDelayIntervalMultiplier;
  }

  public BackOffHandler getMessageProcessingBackOffHandler() {
    // Builds a new handler on every call from the current retry settings, so later setter changes
    // apply to handlers built after them. With the defaults the delays grow by a factor of 3 from
    // 1000 ms (1000, 3000, 9000, 27000 ms), and any later delay is capped at 30000 ms.
    return new ExponentialBackOffHandler(BackOff.builder()
        .maxAttempts(maxMessageProcessingAttempts)
        .delay(messageRetryInitialDelayInterval, TimeUnit.MILLISECONDS)
        .maxDelay(messageRetryMaxDelayInterval, TimeUnit.MILLISECONDS)
        .multiplier(messageRetryDelayIntervalMultiplier)
        .build());
  }

  public String getKeyStoreAlias() {
    return keyStoreAlias;
  }

  public void setKeyStoreAlias(String keyStoreAlias) {
    this.keyStoreAlias = keyStoreAlias;
  }

  public String getTrustStoreAlias() {
    return trustStoreAlias;
  }

  public void setTrustStoreAlias(String trustStoreAlias) {
    this.trustStoreAlias = trustStoreAlias;
  }

  public AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  public String getSslKeystorePath() {
    return sslKeystorePath;
  }

  /**
   * File path of SSL certificate keystore
   *
   * @param sslKeystorePath
   */
  public void setSslKeystorePath(String sslKeystorePath) {
    this.sslKeystorePath = sslKeystorePath;
  }

  public String getSslKeystorePassword() {
    return sslKeystorePassword;
  }

  /**
   * SSL certificate keystore password
   *
   * @param sslKeystorePassword
   */
  public void setSslKeystorePassword(String sslKeystorePassword) {
    this.sslKeystorePassword = sslKeystorePassword;
  }

  public String getSslTruststorePath() {
    return sslTruststorePath;
  }

  /**
   * File path of SSL certificate truststore
   *
   * @param sslTruststorePath
   */
  public void setSslTruststorePath(String sslTruststorePath) {
    this.sslTruststorePath = sslTruststorePath;
  }

  public String getSslTruststorePassword() {
    return sslTruststorePassword;
  }

  /**
   * SSL certificate truststore password
   *
   * @param sslTruststorePassword
   */
  public void setSslTruststorePassword(String sslTruststorePassword) {
    this.sslTruststorePassword = sslTruststorePassword;
  }

  /**
   * Authentication scheme used to connect to the Solace event broker
   */
  public void setAuthenticationType(AuthenticationType authenticationType) {
    this.authenticationType = authenticationType;
  }

  public String getOauthAccessToken() {
    return oauthAccessToken;
  }

  /**
   * OAuth access token for authentication with Solace PubSub+ broker
   *
   * @param oauthAccessToken
   */
  public void setOauthAccessToken(String oauthAccessToken) {
    this.oauthAccessToken = oauthAccessToken;
  }

  public String getOauthRefreshToken() {
    return oauthRefreshToken;
  }

  /**
   * OAuth refresh token for authentication with Solace PubSub+ broker
   *
   * @param oauthRefreshToken
   */
  public void setOauthRefreshToken(String oauthRefreshToken) {
    this.oauthRefreshToken = oauthRefreshToken;
  }

  public String getOauthClientId() {
    return oauthClientId;
  }

  /**
   * Registered client id of the application (e.g., iFlow) with the
   * IDP(Identity Provider)
   *
   * @param oauthClientId
   */
  public void setOauthClientId(String oauthClientId) {
    this.oauthClientId = oauthClientId;
  }

  public String getOauthRefreshTokenUrl() {
    return oauthRefreshTokenUrl;
  }

  /**
   * OAuth refresh token URL
   *
   * @param oauthRefreshTokenUrl
   */
  public void setOauthRefreshTokenUrl(String oauthRefreshTokenUrl) {
    this.oauthRefreshTokenUrl = oauthRefreshTokenUrl;
  }

  public boolean isAsyncConsumer() {
    return asyncConsumer;
  }

  public void setAsyncConsumer(boolean asyncConsumer) {
    this.asyncConsumer = asyncConsumer;
  }

  /**
   * Uses a one-thread pool. When a Camel context is present the pool is created through its
   * executor manager, so Camel manages it; otherwise a plain JDK pool is returned and the caller
   * must shut it down.
   */
  protected ExecutorService createExecutor() {
    if (getCamelContext() != null) {
      return getCamelContext().getExecutorServiceManager().newFixedThreadPool(this, "SolaceAdapter", 1);
    } else {
      return Executors.newFixedThreadPool(1);
    }
  }

  /**
   * Creates a single-threaded scheduled executor service, managed by the Camel context if one is available
   */
  public ScheduledExecutorService createScheduledExecutorService() {
    // Without a Camel context the plain JDK executor is not tracked by Camel, so the caller must
    // shut it down.
    if (getCamelContext() != null) {
      return getCamelContext().getExecutorServiceManager().newSingleThreadScheduledExecutor(this, "SolaceAdapter");
    } else {
      return Executors.newSingleThreadScheduledExecutor();
    }
  }

  public SolaceConnection createConnection() {
    // Each call builds a new connection from the endpoint's current settings.
    return this.solaceConnectionFactory.createSolaceConnectionFactoryFor(this);
  }

  public String getApplicationMessageId() {
    return applicationMessageId;
  }

  /**
   * Defines the option to set the JCSMP Message property: Application Message identifier
   *
   * @param applicationMessageId
   */
  public void setApplicationMessageId(String applicationMessageId) {
    this.applicationMessageId = applicationMessageId;
  }

  public String getApplicationMessageType() {
    return applicationMessageType;
  }

  /**
   * Defines the option to set the JMS Message Property: Application Message Type
   *
   * @param applicationMessageType
   */
  public void setApplicationMessageType(String applicationMessageType) {
    this.applicationMessageType = applicationMessageType;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  /**
   * Defines the option to set the JCSMP Message property: Correlation identifier
   */
  public void setCorrelationId(String correlationId) {
    this.correlationId = correlationId;
  }

  public Integer getCosValue() {
    return cosValue;
  }

  /**
   * Overrides the class of service (CoS) that is assigned to an outgoing message in a network. Valid values:
   * 0 (Low), 1 (Medium) and 2 (High). By default, the CoS value is not set.
   *
   * @param cosValue
   */
  public void setCosValue(Integer cosValue) {
    // Null means the CoS is not set, so it skips the range check.
    if (cosValue != null) {
      int minValue = 0;
      int maxValue = 2;
      // Both ends are inclusive, so 0, 1 and 2 are all accepted.
      Validate.inclusiveBetween(minValue, maxValue, cosValue,
        "cosValue=%d is not in the specified inclusive range of %d to %d", cosValue, minValue, maxValue);
    }
    this.cosValue = cosValue;
  }

  public Boolean isDmqEligible() {
    return dmqEligible;
  }

  /**
   * Overrides whether or not an outgoing message is eligible to be moved to the Dead Message Queue
   * (DMQ) after exceeding max redelivery limit.
   *
   * @param dmqEligible
   */
  public void setDmqEligible(String dmqEligible) {
    // The string is converted leniently; text that is not a recognised boolean gives null, which
    // leaves the flag unset.
    this.dmqEligible = BooleanUtils.toBooleanObject(dmqEligible);
  }

  public Long getTtl() {
    return ttl;
  }

  /**
   * Specifies the number of milliseconds after which to discard a message if all recipients of the message have not
   * yet consumed the message. By default, no Time To Live (TTL) is defined for messages.
   *
   * @param ttl
   */
  public void setTtl(Long ttl) {
    // Null means no TTL and is stored without a check; zero is allowed.
    if (ttl != null) {
      Validate.isTrue(ttl >= 0, "ttl=%d must be greater than or equal to 0", ttl);
    }
    this.ttl = ttl;
  }

  public Boolean isElidingEligible() {
    return elidingEligible;
  }

  /**
   * Sets whether an outgoing message is eligible to be elided.
   *
   * @param elidingEligible
   */
  public void setElidingEligible(Boolean elidingEligible) {
    this.elidingEligible = elidingEligible;
  }

  public Integer getPriority() {
    return priority;
  }

  /**
   * Overrides the priority that is assigned to an outgoing message. Valid values: 0 to 255.
   * By default, the priority is not set.
   *
   * @param priority
   */
  public void setPriority(Integer priority) {
    // Null means the priority is not set; otherwise 0 and 255 are both accepted.
    if (priority != null) {
      int minValue = 0;
      int maxValue = 255;
      Validate.inclusiveBetween(minValue, maxValue, priority,
          "priority=%d is not in the specified inclusive range of %d to %d",priority, minValue, maxValue);
    }
    this.priority = priority;
  }

  public String getSenderId() {
    return senderId;
  }

  /**
   * Sets the client ID of the sender.
   * By default, no sender ID is set.
   *
   * @param senderId
   */
  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  public Long getSenderTimestamp() {
    return senderTimestamp;
  }

  /**
   * Sets the sender timestamp. Must be greater than or equal to 0.
   *
   * @param senderTimestamp
   */
  public void setSenderTimestamp(Long senderTimestamp) {
    // Null leaves the timestamp unset; negative values are refused.
    if (senderTimestamp != null) {
      Validate.isTrue(senderTimestamp >= 0, "senderTimestamp=%d must be greater than or equal to 0", senderTimestamp);
    }
    this.senderTimestamp = senderTimestamp;
  }

  public Long getSequenceNumber() {
    return sequenceNumber;
  }

  /**
   * Sets the sequence number. By default, no sequence number is set.
   *
   * @param sequenceNumber
   */
  public void setSequenceNumber(Long sequenceNumber) {
    // Null leaves the sequence number unset; negative values are refused.
    if (sequenceNumber != null) {
      Validate.isTrue(sequenceNumber >= 0, "sequenceNumber=%d must be greater than or equal to 0", sequenceNumber);
    }
    this.sequenceNumber = sequenceNumber;
  }

  public Boolean isReply() {
    return reply;
  }

  /**
   * Sets whether it is a reply message.
   *
   * @param reply
   */
  public void setReply(Boolean reply) {
    LOG.debug("Is reply is set to={}", reply);
    this.reply = reply;
  }

  public String getReplyToDestination() {
    return replyToDestination;
  }

  /**
   * Sets the destination name to send replies to the request.
   *
   * @param replyToDestination destination name
   */
  public void setReplyToDestination(String replyToDestination) {
    this.replyToDestination = replyToDestination;
  }

  public Boolean isRequestReply() {
    return requestReply;
  }

  /**
   * Sets whether request-reply (synchronous invocation) is performed.
   *
   * @param requestReply
   */
  public void setRequestReply(Boolean requestReply) {
    this.requestReply = requestReply;
  }

  public Long getReplyTimeout() {
    return replyTimeout;
  }

  /**
   * Sets the time (in ms) when a request expires. The valid time range is 1ms to 1hr (3600000 ms).
   *
   * @param replyTimeout
   */
  public void setReplyTimeout(Long replyTimeout) {
    // A null timeout skips the range check and is stored as null.
    if (replyTimeout != null) {
      long minValue = 1;
      // The upper bound is one hour in milliseconds: 60 * 60 * 1000 = 3600000.
      long maxValue = 60 * 60 * 1000;
      Validate.inclusiveBetween(minValue, maxValue, replyTimeout,
          "replyTimeout=%d is not in the specified inclusive range of %d to %d",
          replyTimeout, minValue, maxValue);
    }
    this.replyTimeout = replyTimeout;
  }

  /**
   * Returns the same field as isDmqEligible, under the getter name some callers may expect.
   */
  public Boolean getDmqEligible() {
    return dmqEligible;
  }

  /**
   * Returns the same field as isElidingEligible.
   */
  public Boolean getElidingEligible() {
    return elidingEligible;
  }

  /**
   * Returns the same field as isReply.
   */
  public Boolean getReply() {
    return reply;
  }

  public EndpointType getReplyToEndpointType() {
    return replyToEndpointType;
  }

  /**
   * Sets the endpoint type for replying.
   *
   * @param replyToEndpointType
   */
  public void setReplyToEndpointType(EndpointType replyToEndpointType) {
    LOG.debug("ReplyToEndpointType is set to={}", replyToEndpointType);
    this.replyToEndpointType = replyToEndpointType;
  }

  public Map<String, Object> getUserProperties() {
    return userProperties;
  }

  /**
   * Sets the JCSMP message user properties. An empty set of properties is stored as null.
   *
   * @param userPropertiesStr JCSMP Message user properties
   */
  public void setUserProperties(String userPropertiesStr) {
    LOG.debug("Parsing the TableMetadata XML content = {}", userPropertiesStr);
    // The input is table-attribute XML, not a plain key/value string, and it is parsed into a map
    // here.
    userProperties = SapTableAttributeUtil.transformTableAttributeXmlToJavaMap(userPropertiesStr);
    // An empty parsed map is turned into null, so callers see "no user properties" as null rather
    // than as an empty map.
    if (userProperties != null && userProperties.isEmpty()) {
      userProperties = null;
    }
  }

  public boolean isProvisionQueue() {
    return provisionQueue;
  }

  /**
   * Indicates whether the queue should be provisioned on the broker.
   */
  public void setProvisionQueue(boolean provisionQueue) {
    this.provisionQueue = provisionQueue;
  }

  public QueueAccessType getProvisionQueueAccessType() {
    return provisionQueueAccessType;
  }

  /**
   * Specifies the access type for the queue being provisioned
   */
  public void setProvisionQueueAccessType(QueueAccessType provisionQueueAccessType) {
    this.provisionQueueAccessType = provisionQueueAccessType;
  }

  public Integer getProvisionQueueMaxRedeliveryCount() {
    return provisionQueueMaxRedeliveryCount;
  }

  /**
   * Maximum redelivery count for the queue being provisioned. Must be greater than or equal to 0.
   */
  public void setProvisionQueueMaxRedeliveryCount(Integer provisionQueueMaxRedeliveryCount) {
    // Null passes without a check; zero is a valid redelivery count.
    if (provisionQueueMaxRedeliveryCount != null) {
      Validate.isTrue(provisionQueueMaxRedeliveryCount >= 0,
          "provisionQueueMaxRedeliveryCount=%d must be greater than or equal to 0", provisionQueueMaxRedeliveryCount);
    }
    this.provisionQueueMaxRedeliveryCount = provisionQueueMaxRedeliveryCount;
  }

  public Long getAccessTokenFetchIntervalInSecs() {
    return accessTokenFetchIntervalInSecs;
  }

  /**
   * Interval, in seconds, at which the OAuth access token is fetched for the connection.
   *
   * @param accessTokenFetchIntervalInSeconds
   */
  public void setAccessTokenFetchIntervalInSecs(Long accessTokenFetchIntervalInSeconds) {
    // Null passes without a check; otherwise the interval must be at least one second.
    if (accessTokenFetchIntervalInSeconds != null) {
      Validate.isTrue(accessTokenFetchIntervalInSeconds > 0,
          "accessTokenFetchIntervalInSecs=%d must be greater than 0", accessTokenFetchIntervalInSeconds);
    }
    this.accessTokenFetchIntervalInSecs = accessTokenFetchIntervalInSeconds;
  }

  public OAuthCredentialType getOauthCredentialType() {
    return oauthCredentialType;
  }

  /**
   * Specifies how the OAuth access token will be retrieved for the secure Solace connection.
   * Default value is OAUTH2_CLIENT_CREDENTIALS.
   */
  public void setOauthCredentialType(OAuthCredentialType oauthCredentialType) {
    this.oauthCredentialType = oauthCredentialType;
  }

  public String getOauth2ClientCredentialsCredentialName() {
    return oauth2ClientCredentialsCredentialName;
  }

  /**
   * Credential name from secure store of SAP Integration Suite configured for the IDP with client credentials.
   */
  public void setOauth2ClientCredentialsCredentialName(String oauth2ClientCredentialsCredentialName) {
	  this.oauth2ClientCredentialsCredentialName = oauth2ClientCredentialsCredentialName;
  }

  public String getOauth2AuthorizationCodeCredentialName() {
    return oauth2AuthorizationCodeCredentialName;
  }

  /**
   * Credential name from secure store of SAP Integration Suite configured for the IDP with authorization code.
   */
  public void setOauth2AuthorizationCodeCredentialName(String oauth2AuthorizationCodeCredentialName) {
	  this.oauth2AuthorizationCodeCredentialName = oauth2AuthorizationCodeCredentialName;
  }

  public MessageType getMessageType() {
    return messageType;
  }

  /**
   * Defines option to override the message type i.e. TextMessage or BinaryMessage
   *
   * @param messageType
   */
  public void setMessageType(MessageType messageType) {
    this.messageType = messageType;
  }

  public String getAdapterInstanceID() {
    return adapterInstanceID;
  }

  /**
   * Unique identifier for Adapter Instance
   */
  public void setAdapterInstanceID(String adapterInstanceID) {
    this.adapterInstanceID = adapterInstanceID;
  }

  public Boolean isInstanceLockEnabled() {
    return instanceLockEnabled;
  }

  /**
   * Indicates whether instance lock feature is enabled for cluster wide iFlow deployment
   *
   * @param instanceLockEnabled
   */
  public void setInstanceLockEnabled(Boolean instanceLockEnabled) {
    this.instanceLockEnabled = instanceLockEnabled;
  }

}
