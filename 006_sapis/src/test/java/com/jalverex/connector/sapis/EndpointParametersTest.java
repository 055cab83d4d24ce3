/*
 * Resolves endpoints from URIs through the Camel context to check how endpoint parameters are
 * validated and parsed. It covers range limits, table-valued parameters built with rows and
 * listRows, and the certificate validation flag that OAuth2Properties reads from jcsmpProperties.
 */
package com.jalverex.connector.sapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalverex.connector.sapis.connection.oauth.OAuth2Properties;
import com.jalverex.connector.sapis.util.SapTableAttributeUtil;
import com.solacesystems.jcsmp.XMLMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.camel.ResolveEndpointFailedException;
import org.junit.jupiter.api.Test;

class EndpointParametersTest extends SapIsTestSupport {

  private SolacePubSubPlusEndpoint endpoint(String params) {
    return context.getEndpoint(uri("ep", params), SolacePubSubPlusEndpoint.class);
  }

  @Test
  void refusesValuesOutsideTheirRange() {
    // Each value lies one step past a limit or is an outcome not allowed for failed messages; e.g.
    // cosValue takes 2 but not 3 or -1, priority 255 but not 256, replyTimeout 3600000 but not 0
    // or 3600001.
    for (String bad : List.of("cosValue=3", "cosValue=-1", "priority=256", "replyTimeout=0", "replyTimeout=3600001",
        "ttl=-1", "parallelConsumers=0", "failedMessageSettlementOutcome=ACCEPTED", "maxMessageProcessingAttempts=0",
        "messageRetryDelayIntervalMultiplier=0.5")) {
      // A refused value shows as ResolveEndpointFailedException; the bad parameter labels the
      // assertion.
      assertThrows(ResolveEndpointFailedException.class, () -> endpoint(bad), bad);
    }
    // The limits themselves are accepted.
    SolacePubSubPlusEndpoint ok = endpoint("cosValue=2&priority=255&replyTimeout=3600000&ttl=0&parallelConsumers=4"
        + "&failedMessageSettlementOutcome=REJECTED");
    assertEquals(2, ok.getCosValue());
    assertEquals(255, ok.getPriority());
    assertEquals(4, ok.getParallelConsumers());
    assertEquals(XMLMessage.Outcome.REJECTED, ok.getFailedMessageSettlementOutcome());
  }

  @Test
  void parsesTableParameters() {
    SolacePubSubPlusEndpoint ep = endpoint("topicSubscriptions=" + listRows("a/b", " c/> ")
        + "&userProperties=" + rows("k1", "v1", "k2", "${header.x}")
        + "&jcsmpProperties=" + rows("CLIENT_NAME", "app", "Pub_Ack_Window_Size", "5"));
    // Values are trimmed, so " c/> " becomes c/>.
    assertEquals(Set.of("a/b", "c/>"), ep.getTopicSubscriptions());
    assertEquals(Map.of("k1", "v1", "k2", "${header.x}"), ep.getUserProperties());
    // jcsmpProperties keys come back lower-cased with values unchanged; userProperties keep their
    // case and keep a Camel expression as plain text.
    assertEquals(Map.of("client_name", "app", "pub_ack_window_size", "5"), ep.getJcsmpProperties());
    // each row gives its value once, whatever cells follow it
    String xml = listRows("a", "b");
    assertEquals(List.of("a", "b"),
        SapTableAttributeUtil.transformTableAttributeXmlToList(xml.substring(4, xml.length() - 1)));
  }

  @Test
  void customOAuth2ValidatesCertificatesUnlessConfiguredOff() throws Exception {
    // With no SSL_VALIDATE_CERTIFICATE entry validation is on, and only an explicit false turns it
    // off.
    assertTrue(new OAuth2Properties(endpoint("")).isSslValidate());
    assertTrue(new OAuth2Properties(endpoint("jcsmpProperties=" + rows("SSL_VALIDATE_CERTIFICATE", "true"))).isSslValidate());
    assertFalse(new OAuth2Properties(endpoint("jcsmpProperties=" + rows("SSL_VALIDATE_CERTIFICATE", "false"))).isSslValidate());
  }
}
