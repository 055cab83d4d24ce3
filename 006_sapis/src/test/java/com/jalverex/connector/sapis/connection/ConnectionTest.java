/*
 * Tests how endpoints build broker connections from host services that ITApiFactory supplies as
 * in-memory implementations. Client certificates come from the keystore service or from files.
 * OAuth2 tokens are fetched again on a timer, either from the secure store or from a local HTTP
 * token endpoint. Cloud Connector settings become JVM-wide SOCKS5 proxy system properties, and a
 * custom Netty encoder writes the proxy handshake. Producer connections are pooled by
 * configuration, and connect failures are reported to the iFlow monitor. Services and system
 * properties are shared across the JVM, so a test that swaps a service puts the old one back, and
 * the proxy test ends by clearing the proxy properties.
 */
package com.jalverex.connector.sapis.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalverex.connector.sapis.SapIsTestSupport;
import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.connection.cache.CachedConnectionPoolManager;
import com.jalverex.connector.sapis.connection.cache.ConnectionConfigKey;
import com.jalverex.connector.sapis.connection.cache.PooledSolaceConnection;
import com.sap.it.api.ITApiFactory;
import com.sap.it.api.adapter.iflowmonitoring.EventStatus;
import com.sap.it.api.adapter.iflowmonitoring.IFlowMonitorService;
import com.sap.it.api.adapter.iflowmonitoring.RecordingIFlowMonitorService;
import com.sap.it.api.ccs.adapter.CloudConnectorContext;
import com.sap.it.api.ccs.adapter.CloudConnectorProperties;
import com.sap.it.api.ccs.adapter.ConnectionType;
import com.sap.it.api.ccs.adapter.InMemoryCloudConnectorProperties;
import com.sap.it.api.keystore.InMemoryKeystoreService;
import com.sap.it.api.keystore.KeystoreService;
import com.sap.it.api.securestore.AccessTokenAndUser;
import com.sap.it.api.securestore.SecureStoreService;
import com.solacesystems.jcsmp.SessionEvent;
import com.solacesystems.jcsmp.SessionEventArgs;
import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.socksx.v5.DefaultSocks5InitialRequest;
import io.netty.handler.codec.socksx.v5.DefaultSocks5PrivateAuthRequest;
import io.netty.handler.codec.socksx.v5.Socks5AuthMethod;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.camel.RuntimeCamelException;
import org.junit.jupiter.api.Test;

class ConnectionTest extends SapIsTestSupport {
  /**
   * Ends in "&" so that tests can append more parameters. uri removes the "&" when nothing is
   * appended.
   */
  private static final String PUBLISH = "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=auth1&provisionQueue=true&";

  /**
   * Resolves the endpoint through the context without sending anything, so tests can call
   * createConnection on it directly.
   */
  private SolacePubSubPlusEndpoint endpoint(String name, String params) {
    return context.getEndpoint(uri(name, params), SolacePubSubPlusEndpoint.class);
  }

  @Test
  void clientCertificateFromKeystoreServiceOrFiles() throws Exception {
    KeyStore keyStore = keystore();
    InMemoryKeystoreService keystoreService = (InMemoryKeystoreService) ITApiFactory.getService(KeystoreService.class, null);
    // Registers the generated key and its chain under the alias that keyStoreAlias names, and the
    // same certificate as a trusted CA for trustStoreAlias.
    keystoreService.putKey("client-key", keyStore.getKey("client", "changeit".toCharArray()), keyStore.getCertificateChain("client"));
    keystoreService.putCertificate("broker-ca", keyStore.getCertificate("client"));
    String cert = PUBLISH + "authenticationType=CLIENT_CERTIFICATE&";
    // A send that completes without an exception shows that the connection was built from the
    // service aliases.
    template.sendBody(uri("cc-service", cert + "keyStoreAlias=client-key&trustStoreAlias=broker-ca"), "service");
    String file = keystoreFile().toString();
    // RAW keeps the file path, separators included, from being URI-decoded.
    template.sendBody(uri("cc-files", cert + "sslKeystorePath=RAW(" + file + ")&sslKeystorePassword=changeit"
        + "&sslTruststorePath=RAW(" + file + ")&sslTruststorePassword=changeit"), "files");
    RuntimeCamelException unknown = assertThrows(RuntimeCamelException.class,
        () -> endpoint("cc-unknown", cert + "keyStoreAlias=nobody").createConnection());
    assertTrue(unknown.getMessage().contains("unable to find key with aliasName=nobody"));
  }

  @Test
  void oauth2TokenFromSecureStoreIsFetchedAgainOnSchedule() throws Exception {
    AtomicInteger fetches = new AtomicInteger();
    // Saved so that the finally block can restore the shared service for later tests.
    SecureStoreService previous = ITApiFactory.getService(SecureStoreService.class, null);
    ITApiFactory.register(SecureStoreService.class, new SecureStoreService() {
      @Override
      public AccessTokenAndUser getAccesTokenForOauth2ClientCredential(String name) {
        // Only the credential name "idp-cc" yields a token. Each call counts up, giving "token-1",
        // "token-2" and so on.
        return "idp-cc".equals(name) ? new AccessTokenAndUser("token-" + fetches.incrementAndGet()) : null;
      }

      @Override
      public AccessTokenAndUser getAccesTokenForOauth2AuthorizationCodeCredential(String name) {
        return null;
      }
    });
    try {
      template.sendBody(uri("oauth-store", PUBLISH + "authenticationType=OAUTH2"
          + "&oauth2ClientCredentialsCredentialName=idp-cc&accessTokenFetchIntervalInSecs=1"), "x");
      // Waits up to 120 × 50 ms = 6 s for three fetches. With a one-second interval, that is the
      // first fetch plus at least two scheduled ones.
      for (int i = 0; i < 120 && fetches.get() < 3; i++) {
        Thread.sleep(50);
      }
      assertTrue(fetches.get() >= 3, "fetched " + fetches.get() + " times");
    } finally {
      ITApiFactory.register(SecureStoreService.class, previous);
    }
  }

  @Test
  void customOauth2TokenIsRefreshedOverHttp() throws Exception {
    BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    AtomicInteger issued = new AtomicInteger();
    // Port 0 lets the operating system choose a free port, which the URI then reads back from
    // idp.getAddress().
    HttpServer idp = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
    idp.createContext("/token", exchange -> {
      requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      int n = issued.incrementAndGet();
      // Each response numbers its tokens by request count, so the first refresh returns at-1 and
      // rt-1.
      byte[] answer = ("{\"access_token\":\"at-" + n + "\",\"refresh_token\":\"rt-" + n + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    idp.start();
    try {
      template.sendBody(uri("oauth-custom", PUBLISH + "authenticationType=OAUTH2&oauthCredentialType=CUSTOM_OAUTH2"
          + "&oauthAccessToken=at-0&oauthRefreshToken=rt-0&oauthClientId=iflow&accessTokenFetchIntervalInSecs=1"
          + "&oauthRefreshTokenUrl=RAW(http://" + HOST + ":" + idp.getAddress().getPort() + "/token)"), "x");
      // The first refresh has to use the refresh token and client id configured on the endpoint.
      String first = requests.poll(5, TimeUnit.SECONDS);
      assertTrue(first.contains("grant_type=refresh_token") && first.contains("refresh_token=rt-0")
          && first.contains("client_id=iflow"), first);
      // The second refresh carries rt-1, the token from the first response, so the endpoint keeps
      // the newest refresh token it was given.
      assertTrue(requests.poll(5, TimeUnit.SECONDS).contains("refresh_token=rt-1"));
    } finally {
      // stop(0) closes the server at once, without waiting for open exchanges.
      idp.stop(0);
    }
  }

  @Test
  void cloudConnectorProxySettingsAndSocks5Encoder() throws Exception {
    CloudConnectorContext tcp = new CloudConnectorContext();
    tcp.setConnectionType(ConnectionType.TCP);
    InMemoryCloudConnectorProperties cloudConnector =
        (InMemoryCloudConnectorProperties) ITApiFactory.getService(CloudConnectorProperties.class, tcp);
    cloudConnector.setProxy(HOST, 20004).setJWTToken("jwt-1");
    SolacePubSubPlusEndpoint endpoint = endpoint("scc", PUBLISH + "proxyType=CLOUD_CONNECTOR_ON_PREM&locationId=loc1");
    endpoint.createConnection();
    // Creating the connection writes the proxy settings into JVM-wide system properties that the
    // messaging API reads.
    assertEquals("socks5", System.getProperty("solace.proxy.type"));
    assertEquals(HOST + ":20004", System.getProperty("solace.proxy.host") + ":" + System.getProperty("solace.proxy.port"));
    assertEquals("0x80", System.getProperty("solace.proxy.private.auth.method"));
    assertEquals(CustomConnectorSocks5ClientEncoder.class.getName(), System.getProperty("solace.proxy.private.auth.encoder"));
    String content = System.getProperty("solace.proxy.private.auth.content");
    ByteBuffer challenge = ByteBuffer.wrap(Base64.getDecoder().decode(content));
    byte[] jwt = new byte[challenge.getInt()];
    challenge.get(jwt);
    byte[] location = new byte[challenge.get()];
    challenge.get(location);
    assertEquals("jwt-1", new String(jwt, StandardCharsets.UTF_8));
    assertEquals("loc1", new String(Base64.getDecoder().decode(location), StandardCharsets.UTF_8));

    // EmbeddedChannel runs the encoder without a network, so its output bytes can be read back
    // directly.
    EmbeddedChannel channel = new EmbeddedChannel(new CustomConnectorSocks5ClientEncoder());
    channel.writeOutbound(new DefaultSocks5PrivateAuthRequest(content.getBytes(StandardCharsets.US_ASCII)),
        new DefaultSocks5InitialRequest(Socks5AuthMethod.NO_AUTH));
    ByteBuf privateAuth = channel.readOutbound();
    // The private auth frame begins with byte 1, followed by the content's decoded bytes rather
    // than its Base64 text.
    assertEquals(1, privateAuth.readByte());
    assertArrayEquals(Base64.getDecoder().decode(content), ByteBufUtil.getBytes(privateAuth));
    // The initial request is encoded as the standard SOCKS5 greeting: version 5, one method,
    // method 0 (no authentication).
    assertArrayEquals(new byte[] {5, 1, 0}, ByteBufUtil.getBytes(channel.readOutbound()));

    // a reconnecting session fetches a fresh token for the proxy and reports the error once
    RecordingIFlowMonitorService monitor = (RecordingIFlowMonitorService) ITApiFactory.getService(IFlowMonitorService.class, null);
    // The token changes before the reconnect event, so the check below shows that the handler
    // fetches it again.
    cloudConnector.setJWTToken("jwt-2");
    SolaceSessionEventHandler events = new SolaceSessionEventHandler(endpoint);
    events.handleEvent(new SessionEventArgs(SessionEvent.RECONNECTING, "lost", new RuntimeException("lost")));
    assertTrue(new String(Base64.getDecoder().decode(System.getProperty("solace.proxy.private.auth.content")),
        StandardCharsets.UTF_8).contains("jwt-2"));
    assertEquals(EventStatus.ERROR, monitor.getStatus(endpoint));
    events.handleEvent(new SessionEventArgs(SessionEvent.RECONNECTED, "back", null));
    assertEquals(EventStatus.OK, monitor.getStatus(endpoint));
    // A connection without a proxy type clears the properties. Otherwise the JVM-wide proxy
    // settings would apply to every later connection.
    endpoint("direct-internet", PUBLISH).createConnection();
    assertNull(System.getProperty("solace.proxy.type"));
  }

  @Test
  void producerConnectionsArePooledPerConfiguration() throws Exception {
    CachedConnectionPoolManager pool = CachedConnectionPoolManager.getInstance();
    // The reuse flag goes in through the jcsmpProperties table parameter.
    String reuse = "jcsmpProperties=" + rows("ADAPTER.CUSTOM_PROP.RECEIVER_CONNECTION_REUSE", "true");
    List<String> names = List.of("shared-a", "shared-b", "own", "other-password");
    // shared-a and shared-b have the same configuration with reuse on, own has reuse off, and
    // other-password differs only in its password.
    List<String> params = List.of(PUBLISH + reuse, PUBLISH + reuse, PUBLISH, PUBLISH + reuse + "&password=changed");
    for (int i = 0; i < names.size(); i++) {
      String to = uri(names.get(i), params.get(i));
      // One direct route per endpoint. The route id is the text between the scheme's ":" and the
      // "?", for example "shared-a", so stopRoute can find it.
      route(r -> r.from("direct:" + to.hashCode()).routeId(to.substring(to.indexOf(':') + 1, to.indexOf('?'))).to(to));
      template.sendBody("direct:" + to.hashCode(), "pooled");
    }
    PooledSolaceConnection[] connections = new PooledSolaceConnection[names.size()];
    ConnectionConfigKey[] keys = new ConnectionConfigKey[names.size()];
    for (int i = 0; i < names.size(); i++) {
      SolacePubSubPlusEndpoint endpoint = endpoint(names.get(i), params.get(i));
      keys[i] = pool.createConfigKey(endpoint);
      // Asks the pool again with keys built the same way. It should return the connections the
      // running producers already hold.
      connections[i] = pool.getOrCreateConnection(keys[i], endpoint);
    }
    assertSame(connections[0], connections[1]);
    assertNotSame(connections[0], connections[2]);
    // A different password gives a different key, so the connection is not shared.
    assertNotSame(connections[0], connections[3]);
    // a stopped producer gives up a connection of its own; a shared one stays for reuse
    context.stopRoute("own");
    context.stopRoute("shared-a");
    // Stopping the only producer of a connection without reuse closes its session, and the pool
    // then builds a new one for the same key.
    assertNull(connections[2].getDelegate().getSession());
    assertNotSame(connections[2], pool.getOrCreateConnection(keys[2], endpoint("own", params.get(2))));
    // The shared connection survives the stop of shared-a and is returned again, still with a
    // session.
    assertSame(connections[0], pool.getOrCreateConnection(keys[0], endpoint("shared-a", params.get(0))));
    assertNotNull(connections[0].getDelegate().getSession());
  }

  @Test
  void connectFailureIsReportedAndNotKeptAsConnected() throws Exception {
    RecordingIFlowMonitorService monitor = (RecordingIFlowMonitorService) ITApiFactory.getService(IFlowMonitorService.class, null);
    SolacePubSubPlusEndpoint good = endpoint("mon-ok", "queueName=mon1");
    // A plain connection that connects sets the endpoint's monitor status to OK.
    good.createConnection().connect();
    assertEquals(EventStatus.OK, monitor.getStatus(good));
    // the broker refuses a client-certificate session without a key store
    SolacePubSubPlusEndpoint refused = endpoint("mon-refused", "authenticationType=CLIENT_CERTIFICATE");
    SolaceConnection connection = refused.createConnection();
    // The event count before the failures, so that exactly the events from the two attempts can be
    // counted.
    int before = monitor.getEvents().size();
    assertThrows(RuntimeCamelException.class, connection::connect);
    // Connecting a second time also throws, so the first failure did not leave the connection
    // marked as connected.
    assertThrows(RuntimeCamelException.class, connection::connect);
    assertNull(connection.getSession());
    assertEquals(EventStatus.ERROR, monitor.getStatus(refused));
    // Each failed attempt adds one monitor event, and the first one carries its exception.
    assertEquals(before + 2, monitor.getEvents().size());
    assertNotNull(monitor.getEvents().get(before).getException());
  }

  @Test
  void cpiTruststoreGoesIntoTheSessionProperties() throws Exception {
    ((InMemoryKeystoreService) ITApiFactory.getService(KeystoreService.class, null))
        .putCertificate("cpi-ca", keystore().getCertificate("client"));
    // With no authentication type set, createConnection returns the basic-auth connection, which
    // exposes its JCSMP properties.
    BasicAuthProviderSolaceConnection withCpi = (BasicAuthProviderSolaceConnection) endpoint("cpi",
        "jcsmpProperties=" + rows("ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE", "true")).createConnection();
    assertNotNull(withCpi.getJcsmpProperties().getStringProperty("SSL_IN_MEMORY_TRUST_STORE"));
    BasicAuthProviderSolaceConnection withoutCpi = (BasicAuthProviderSolaceConnection) endpoint("no-cpi",
        "jcsmpProperties=" + rows("ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE", "false")).createConnection();
    // With the flag false, no in-memory trust store is set.
    assertNull(withoutCpi.getJcsmpProperties().getStringProperty("SSL_IN_MEMORY_TRUST_STORE"));
  }
}
