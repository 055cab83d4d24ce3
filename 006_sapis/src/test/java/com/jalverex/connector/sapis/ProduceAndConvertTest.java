/*
 * Sends messages out through connector producer endpoints with Camel's producer template, then
 * reads each received exchange back with next(), in arrival order. The first test sends one header
 * set with differently typed bodies. It checks that string, byte array, nested map, list and XML
 * bodies survive unchanged, and that endpoint options such as priority, class of service and
 * time-to-live arrive as headers. The second test compares direct and persistent publishing and a
 * refused guaranteed send. The third runs request-reply against a replying route, including a
 * reply that never comes. Each test opens its consumer or route before sending, so the queue or
 * subscription exists first.
 */
package com.jalverex.connector.sapis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalverex.connector.sapis.connection.cache.CachedConnectionPoolManager;

import java.util.List;
import java.util.Map;

import org.apache.camel.CamelExecutionException;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.junit.jupiter.api.Test;

class ProduceAndConvertTest extends SapIsTestSupport {

  @Test
  void convertsBodiesAndHeadersBetweenCamelAndBroker() throws Exception {
    consume("cv", "queueName=cv1&provisionQueue=true");
    // RAW(...) hands the option text to the endpoint without URI decoding, so the
    // ${header.orderId} expression stays intact; per exchange it resolves from the headers, giving
    // order-42 for orderId 42, and origin takes the system header's value erp.
    String out = uri("cv-out", "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=cv1&priority=7&cosValue=1"
        + "&ttl=60000&applicationMessageId=RAW(order-${header.orderId})&userProperties=" + rows("origin", "${header.system}", "fixed", "f"));
    // CorrelationId and HttpContentType go out as plain headers and are expected back under the
    // same names, unlike the endpoint options, which come back as Priority, CoS and TimeToLive.
    Map<String, Object> headers = Map.of("orderId", 42, "system", "erp", "CorrelationId", "c-1", "HttpContentType", "text/plain");
    // These four sends share one endpoint and one header set, so the first four received messages
    // differ only in body type, and they reach queue cv1 in send order.
    template.sendBodyAndHeaders(out, "text", headers);
    template.sendBodyAndHeaders(out, new byte[] {1, 2}, headers);
    template.sendBodyAndHeaders(out, Map.of("n", Map.of("x", 1), "l", List.of("a", 2.5)), headers);
    template.sendBodyAndHeaders(out, List.of("s", Map.of("k", "v")), headers);
    // messageType=XML_CONTENT on a second endpoint to the same queue still yields the string body
    // "<a/>" on receipt.
    template.sendBody(uri("xml-out", "endpointType=QUEUE&destinationName=cv1&messageType=XML_CONTENT"), "<a/>");

    // next() returns exchanges in receipt order, so the assertions below must follow the send
    // order: text, bytes, map, list, XML.
    Message text = next().getIn();
    assertEquals("text", text.getBody());
    assertEquals("order-42", text.getHeader("ApplicationMessageId"));
    assertEquals(7, text.getHeader("Priority"));
    assertEquals(1, text.getHeader("CoS"));
    assertEquals(60000L, text.getHeader("TimeToLive"));
    assertEquals("c-1", text.getHeader("CorrelationId"));
    assertEquals("text/plain", text.getHeader("HttpContentType"));
    assertEquals(Map.of("origin", "erp", "fixed", "f"), text.getHeader("UserProperties"));
    // These headers are set on receipt rather than by the sender: a first delivery counts 1, and
    // an rmid1:-prefixed replication group id shows the message was guaranteed.
    assertEquals(1, text.getHeader("DeliveryCount"));
    assertEquals(true, text.getHeader("IsDMQEligible"));
    assertEquals("cv1", text.getHeader("Destination"));
    assertEquals("QUEUE", text.getHeader("DestinationEndpointType"));
    assertTrue(text.getHeader("ReplicationGroupMessageId", String.class).startsWith("rmid1:"));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) next().getIn().getBody());
    assertEquals(Map.of("n", Map.of("x", 1), "l", List.of("a", 2.5)), next().getIn().getBody());
    assertEquals(List.of("s", Map.of("k", "v")), next().getIn().getBody());
    assertEquals("<a/>", next().getIn().getBody());
  }

  @Test
  void publishesInEachDeliveryModeWithPublishAcknowledgements() throws Exception {
    // A direct-mode consumer with the wildcard subscription dm/> receives both dm/direct and
    // dm/persistent.
    consume("dm", "consumerMode=DIRECT&topicSubscriptions=" + listRows("dm/>"));
    template.sendBody(uri("dm-direct", "deliveryMode=DIRECT&destinationName=dm/direct"), "direct");
    template.sendBody(uri("dm-persistent", "deliveryMode=PERSISTENT&destinationName=dm/persistent"), "persistent");
    Message direct = next().getIn();
    Message persistent = next().getIn();
    assertEquals("direct", direct.getBody());
    // Only the persistent message carries a replication group message id; the direct one has none.
    assertNull(direct.getHeader("ReplicationGroupMessageId"));
    assertEquals("persistent", persistent.getBody());
    assertNotNull(persistent.getHeader("ReplicationGroupMessageId"));
    // the broker refuses a guaranteed message for a queue it lacks: the exchange fails
    Exchange refused = template.send(uri("dm-nack", "deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=absent"),
        e -> e.getIn().setBody("lost"));
    // template.send records the failure on the returned exchange instead of throwing, so the text
    // is read from getException().
    assertTrue(refused.getException().getMessage().contains("negative acknowledgement"));
  }

  @Test
  void requestReplyDirectAndPersistentWithTimeOut() throws Exception {
    // The replier takes requests from rr1 and addresses each reply to the request's
    // ReplyToDestination and ReplyToEndpointType headers, sending it in direct mode.
    route(r -> r.from(uri("replier", "queueName=rr1&provisionQueue=true"))
        // the requester's connection leaves the pool while it waits, as at expiry: it must stay open
        .process(e -> CachedConnectionPoolManager.getInstance().invalidateAll())
        .setBody(r.simple("re: ${body}"))
        .setHeader("Destination", r.header("ReplyToDestination"))
        .setHeader("DestinationEndpointType", r.header("ReplyToEndpointType"))
        .to(uri("reply", "deliveryMode=DIRECT")));
    // Both requests share these options and differ only in the delivery mode appended at the end.
    String request = "requestReply=true&endpointType=QUEUE&destinationName=rr1&deliveryMode=";
    // requestBody blocks until the reply arrives, so "ping" comes back as "re: ping".
    assertEquals("re: ping", template.requestBody(uri("rq-direct", request + "DIRECT"), "ping"));
    assertEquals("re: pong", template.requestBody(uri("rq-persistent", request + "PERSISTENT"), "pong"));
    // rr-idle is provisioned but nothing consumes it, so no reply arrives and the call fails after
    // replyTimeout=300 ms; the connector's error is the cause inside CamelExecutionException.
    CamelExecutionException timedOut = assertThrows(CamelExecutionException.class, () -> template.requestBody(
        uri("rq-idle", "requestReply=true&endpointType=QUEUE&destinationName=rr-idle&provisionQueue=true"
            + "&deliveryMode=DIRECT&replyTimeout=300"), "anyone?"));
    assertTrue(timedOut.getCause().getMessage().contains("not received within allotted time"));
  }
}
