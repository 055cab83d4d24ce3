// Stand-in: the broker session settings of the "solace" binder (prefix solace.java), written from
// the callers in this project.
package com.jalverex.spring.boot.autoconfigure;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * How to reach the broker: host, message VPN, client credentials and name, and further session
 * properties by their API names.
 */
@ConfigurationProperties("solace.java")
public class SolaceJavaProperties {

  private String host = "localhost";
  private String msgVpn = "default";
  private String clientUsername = "default";
  private String clientPassword;
  private String clientName;
  private Map<String, String> apiProperties = new HashMap<>();

  public SolaceJavaProperties() {
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getMsgVpn() {
    return msgVpn;
  }

  public void setMsgVpn(String msgVpn) {
    this.msgVpn = msgVpn;
  }

  public String getClientUsername() {
    return clientUsername;
  }

  public void setClientUsername(String clientUsername) {
    this.clientUsername = clientUsername;
  }

  public String getClientPassword() {
    return clientPassword;
  }

  public void setClientPassword(String clientPassword) {
    this.clientPassword = clientPassword;
  }

  public String getClientName() {
    return clientName;
  }

  public void setClientName(String clientName) {
    this.clientName = clientName;
  }

  public Map<String, String> getApiProperties() {
    return apiProperties;
  }

  public void setApiProperties(Map<String, String> apiProperties) {
    this.apiProperties = apiProperties;
  }
}
