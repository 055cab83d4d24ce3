// Stand-in for the broker container of the integration tests: no container runs here, the broker
// is the in-JVM broker of stubs/jcsmp, reached through the host name handed out.
package com.jalverex.connector.test.core.junit.extensions.container.providers;

import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Starts a fresh broker (its own host name) with the queues input-0-QUEUE and output-1-QUEUE, and
 * hands out the session properties as "default" and each queue by its name.
 */
public class SolaceContainerProvider implements ContainerProvider {

  static final String[] QUEUES = {"input-0-QUEUE", "output-1-QUEUE"};

  private JCSMPSession session;

  @Override
  public Map<String, Object> start() throws JCSMPException {
    JCSMPProperties properties = new JCSMPProperties();
    properties.setProperty("host", "in-jvm-broker-" + UUID.randomUUID());
    properties.setProperty(JCSMPProperties.USERNAME, "default");
    properties.setProperty(JCSMPProperties.PASSWORD, "default");
    properties.setProperty("vpn_name", "default");

    session = JCSMPFactory.onlyInstance().createSession(properties, null, null);
    session.connect();
    Map<String, Object> resources = new LinkedHashMap<>();
    resources.put("default", properties);
    for (String name : QUEUES) {
      Queue queue = JCSMPFactory.onlyInstance().createQueue(name);
      EndpointProperties endpointProperties = new EndpointProperties();
      endpointProperties.setAccessType(EndpointProperties.ACCESSTYPE_NONEXCLUSIVE);
      session.provision(queue, endpointProperties, JCSMPSession.WAIT_FOR_CONFIRM);
      resources.put(name, queue);
    }
    return resources;
  }

  @Override
  public void close() {
    if (session != null) {
      session.closeSession();
      session = null;
    }
  }
}
