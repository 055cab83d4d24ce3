/*
 * Gives each test a fresh Camel context named "iFlow_" plus the test method name, with the
 * component registered under its scheme. Subclasses build endpoint URIs with uri, add routes with
 * route or consume, and take deliveries from received through next. It also creates one PKCS12 key
 * store per JVM with keytool and builds the XML that table parameters take.
 */
package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.vendor.AdapterMetaInfo;
import com.jalverex.connector.sapis.vendor.solace.SolaceSolacePubSubPlusComponent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

/** A Camel 2 context named like an iFlow with the component under its scheme, as the host sets it up. */
public abstract class SapIsTestSupport {
  protected static final String HOST = "127.0.0.1";
  /**
   * Connection parameters that every URI built by uri starts with.
   */
  protected static final String CONN = "host=" + HOST + "&messageVpn=default&username=user&password=secret";

  protected DefaultCamelContext context;
  protected ProducerTemplate template;
  /**
   * Filled by routes added through consume. JUnit Jupiter creates a new test instance per method
   * by default, so each test starts with an empty queue.
   */
  protected final BlockingQueue<Exchange> received = new LinkedBlockingQueue<>();

  @BeforeEach
  protected void startContext(TestInfo info) throws Exception {
    context = new DefaultCamelContext();
    // Tests that compute names from the context, such as the cluster lock name, depend on this
    // prefix.
    context.setName("iFlow_" + info.getTestMethod().get().getName());
    context.addComponent(AdapterMetaInfo.SCHEME, new SolaceSolacePubSubPlusComponent());
    context.start();
    template = context.createProducerTemplate();
  }

  @AfterEach
  protected void stopContext() throws Exception {
    context.stop();
  }

  /** An endpoint URI of the component on the stand-in broker. */
  protected static String uri(String name, String params) {
    // Removes one trailing "&" so that parameter strings ending in "&", like
    // ConnectionTest.PUBLISH, still join cleanly.
    String extra = params.replaceAll("&$", "");
    return AdapterMetaInfo.SCHEME + ":" + name + "?" + CONN + (extra.isEmpty() ? "" : "&" + extra);
  }

  protected void route(Consumer<RouteBuilder> routes) throws Exception {
    context.addRoutes(new RouteBuilder() {
      @Override
      public void configure() {
        // Hands the builder to the caller's lambda, so a test can define routes inline without
        // subclassing.
        routes.accept(this);
      }
    });
  }

  /** Consumes from the endpoint into {@link #received}. */
  protected void consume(String name, String params) throws Exception {
    // The route id equals the endpoint name, which is how tests later call context.getRoute(name)
    // or stopRoute(name).
    route(r -> r.from(uri(name, params)).routeId(name).process(received::add));
  }

  protected Exchange next() throws InterruptedException {
    // Returns null when nothing arrives within five seconds.
    return received.poll(5, TimeUnit.SECONDS);
  }

  /**
   * Static, so the generated file is reused by every test in the JVM. The method is synchronized
   * so that only one keytool run fills it.
   */
  private static Path keystoreFile;

  /** A PKCS12 file (password "changeit") with a key pair and self-signed certificate under alias "client". */
  protected static synchronized Path keystoreFile() throws Exception {
    if (keystoreFile == null) {
      Path file = Files.createTempDirectory("sapis").resolve("client.p12");
      // keytool must be on the PATH. inheritIO sends its output to the test console.
      Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "client", "-keyalg", "EC",
          "-dname", "CN=client", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(),
          "-storepass", "changeit").inheritIO().start();
      // A nonzero exit leaves keystoreFile null, so the next call tries again.
      if (keytool.waitFor() != 0) {
        throw new IllegalStateException("keytool failed");
      }
      keystoreFile = file;
    }
    return keystoreFile;
  }

  protected static KeyStore keystore() throws Exception {
    // A new KeyStore is loaded from the file on each call.
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (var in = Files.newInputStream(keystoreFile())) {
      keyStore.load(in, "changeit".toCharArray());
    }
    return keyStore;
  }

  /** Table parameter XML: key/value pairs as map rows. */
  protected static String rows(String... keyValues) {
    StringBuilder xml = new StringBuilder();
    // Reads the arguments as key and value pairs. An odd count fails on the missing value at index
    // i + 1.
    for (int i = 0; i < keyValues.length; i += 2) {
      xml.append("<row><cell id=\"mapObjectKey\">").append(keyValues[i]).append("</cell><cell id=\"mapObjectValue\">")
          .append(keyValues[i + 1]).append("</cell></row>");
    }
    // Camel's RAW(...) keeps the XML from being URI-decoded. For example, rows("k", "v") gives
    // RAW(<row><cell id="mapObjectKey">k</cell><cell id="mapObjectValue">v</cell></row>).
    return "RAW(" + xml + ")";
  }

  /** Table parameter XML: list rows. */
  protected static String listRows(String... values) {
    // Each value gets its own row, with a fixed "note" cell beside it.
    return "RAW(" + Arrays.stream(values)
        .map(v -> "<row><cell id=\"listObjectValue\">" + v + "</cell><cell id=\"note\">n</cell></row>")
        .collect(Collectors.joining()) + ")";
  }
}
