/*
 * Before any test in a class runs, reads the broker session settings and two queues from the
 * container extension's context and turns them into system properties, so the Spring context it
 * starts connects to that broker and those queues. It relies on those resources already being
 * registered under the names it looks up. afterAll removes the two destination properties.
 */
package com.jalverex.connector.test.extensions;

import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.Queue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import static com.jalverex.connector.test.core.junit.extensions.container.VendorContainerExtension.getResource;
import static java.lang.String.format;
import static java.lang.System.clearProperty;
import static java.lang.System.setProperty;

public abstract class AbstractBasicITExtension implements BeforeAllCallback, AfterAllCallback {

  protected Map<String, String> propertiesList = new HashMap<>() ;
  /**
   * Written as the binder for bindings output-0 and input-1.
   */
  protected abstract String getVendorBinderName() ;

  @Override
  public void beforeAll(ExtensionContext context) {
    // Each lookup uses the "default" store; the resource names, such as "input-0-QUEUE", must
    // match those registered at provisioning.
    final var sessionProperties = getResource(context, JCSMPProperties.class, "default", "default");
    final var inputQueue0 = getResource(context, Queue.class, "default", "input-0-QUEUE");
    final var outputQueue1 = getResource(context, Queue.class, "default", "output-1-QUEUE");

    // Destinations are set on input-0 and output-1, while the binder property below is set on
    // output-0 and input-1.
    setProperty(format("spring.cloud.stream.bindings.input-%d.destination", 0), inputQueue0.getName());
    setProperty(format("spring.cloud.stream.bindings.output-%d.destination", 1), outputQueue1.getName());

    setProperty("solace.java.host", sessionProperties.getStringProperty("host"));
    setProperty("solace.java.client-username", sessionProperties.getStringProperty("username"));
    setProperty("solace.java.client-password", sessionProperties.getStringProperty("password"));

    setProperty(format("spring.cloud.stream.bindings.output-%d.binder", 0), getVendorBinderName());
    setProperty(format("spring.cloud.stream.bindings.input-%d.binder", 1), getVendorBinderName());

  }

  @Override
  public void afterAll(ExtensionContext context) {
    // Only the two destination properties are cleared; the host, credential and binder properties
    // stay set in the JVM after the class.
    clearProperty(format("spring.cloud.stream.bindings.input-%d.destination", 0));
    clearProperty(format("spring.cloud.stream.bindings.output-%d.destination", 1));
  }
}
