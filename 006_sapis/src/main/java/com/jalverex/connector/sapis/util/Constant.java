/*
 * Shared string keys for OAuth token responses, exchange headers and properties, JCSMP property
 * names and adapter custom properties.
 */
package com.jalverex.connector.sapis.util;

import com.google.common.collect.ImmutableMap;

public class Constant {

  public static final String ACCESS_TOKEN_RESPONSE = "access_token";
  public static final String REFRESH_TOKEN_RESPONSE = "refresh_token";
  public static final String SAP_PREGENERATED_MPL_ID_EXCH_HEADER = "SAP_PregeneratedMplId";
  public static final String SAP_MPL_CORRELATION_ID_EXCH_HEADER = "SAP_MplCorrelationId";
  public static final String SAP_IS_COMPONENT_REDELIVERY_ENABLED_EXCH_PROPERTY = "SAP_isComponentRedeliveryEnabled";
  public static final String SOLACE_LOCAL_PROCESSING_ATTEMPT_EXCH_HEADER = "LocalProcessingAttempt";
  public static final String SOLACE_TOTAL_LOCAL_PROCESSING_ATTEMPT_EXCH_HEADER = "TotalLocalProcessingAttempt";
  /**
   * Keys are the lowercased names and values are the original spelling, so a name looked up in
   * lowercase gets back its canonical form: "client_channel_properties.reconnectretries" maps to
   * "CLIENT_CHANNEL_PROPERTIES.ReconnectRetries".
   */
  public static final ImmutableMap<String, String> DEFAULT_JCSMP_PROPS_NORMALIZED_REF_MAP = ImmutableMap.<String, String>builder()
      .put("reapply_subscriptions".toLowerCase(), "reapply_subscriptions")
      .put("pub_ack_window_size".toLowerCase(), "pub_ack_window_size")
      .put("CLIENT_CHANNEL_PROPERTIES.ReconnectRetries".toLowerCase(), "CLIENT_CHANNEL_PROPERTIES.ReconnectRetries")
      .put("client_name".toLowerCase(), "client_name")
      .build();

  /**
   * The two keys that follow are built from this prefix, so USE_CPI_TRUSTSTORE becomes
   * "ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE".
   */
  public static final String ADAPTER_CUSTOM_PROPERTY_PREFIX = "ADAPTER.CUSTOM_PROP.";
  public static final String ADAPTER_CUSTOM_PROP_USE_CPI_TRUSTSTORE =
      ADAPTER_CUSTOM_PROPERTY_PREFIX + "USE_CPI_TRUSTSTORE";
  public static final String ADAPTER_CUSTOM_PROP_RECEIVER_CONNECTION_REUSE =
      ADAPTER_CUSTOM_PROPERTY_PREFIX + "RECEIVER_CONNECTION_REUSE";
  /**
   * Unlike the custom properties above, this key carries no prefix.
   */
  public static final String CLUSTER_LOCK_MONITOR_INTERVAL_SECS = "ClusterLockMonitorIntervalInSecs";

}
