/*
 * Runs Camel routes to check consumption in each consumer mode and how a consumed message is
 * settled after its exchange succeeds or fails. Routes hand received exchanges to received, from
 * which the tests take them; a short empty poll after the expected message checks that nothing
 * else arrived. Failing routes record delivery count, local attempt and time for each try, so the
 * order and spacing of retries and redeliveries can be checked.
 */
package com.jalverex.connector.sapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.apache.camel.Exchange;
import org.junit.jupiter.api.Test;

class ConsumeAndSettleTest extends SapIsTestSupport {
  /**
   * Prefix of producer parameters; it ends in & so more parameters can follow directly.
   */
  private static final String PERSISTENT = "deliveryMode=PERSISTENT&";

  private String body(Exchange exchange) {
    return exchange.getIn().getBody(String.class);
  }

  @Test
  void guaranteedConsumerProvisionsItsQueueWithSubscriptionsAndConsumesInParallel() throws Exception {
    // A barrier of two opens only when two exchanges are processed at once, so the route proves
    // two parallel consumers; with one consumer the await times out after 5 seconds.
    CyclicBarrier bothAtOnce = new CyclicBarrier(2);
    route(r -> r.from(uri("gq", "consumerMode=GUARANTEED&queueName=cq1&provisionQueue=true"
            + "&provisionQueueAccessType=NON_EXCLUSIVE&parallelConsumers=2&topicSubscriptions=" + listRows("orders/>")))
        .process(e -> bothAtOnce.await(5, TimeUnit.SECONDS)).process(received::add));
    // One message reaches the queue through its orders/> subscription, the other is sent to the
    // queue directly; arrival order is not fixed, hence the set comparison.
    template.sendBody(uri("out", PERSISTENT + "destinationName=orders/eu"), "via topic");
    template.sendBody(uri("out", PERSISTENT + "endpointType=QUEUE&destinationName=cq1"), "to queue");
    assertEquals(Set.of("via topic", "to queue"), new HashSet<>(List.of(body(next()), body(next()))));
  }

  @Test
  void directConsumerReceivesWhatItsTopicSubscriptionsMatch() throws Exception {
    consume("dc", "consumerMode=DIRECT&topicSubscriptions=" + listRows("prices/*/eur"));
    template.sendBody(uri("out", "deliveryMode=DIRECT&destinationName=prices/xau/usd"), "usd");
    template.sendBody(uri("out", "deliveryMode=DIRECT&destinationName=prices/xau/eur"), "eur");
    Exchange exchange = next();
    assertEquals("eur", body(exchange));
    assertEquals("prices/xau/eur", exchange.getIn().getHeader("Destination"));
    assertEquals("TOPIC", exchange.getIn().getHeader("DestinationEndpointType"));
    // Nothing more may arrive within 300 ms, which shows the usd message was not delivered.
    assertNull(received.poll(300, TimeUnit.MILLISECONDS));
  }

  @Test
  void durableTopicEndpointTakesWhatItsSelectorMatches() throws Exception {
    // The selector admits only messages whose region user property is eu.
    consume("dte", "consumerMode=DTE&topicEndpointName=te-shop&dteTopicName=shop/orders&selector=RAW(region = 'eu')");
    template.sendBody(uri("us", PERSISTENT + "destinationName=shop/orders&userProperties=" + rows("region", "us")), "us");
    template.sendBody(uri("eu", PERSISTENT + "destinationName=shop/orders&userProperties=" + rows("region", "eu")), "eu");
    assertEquals("eu", body(next()));
    assertNull(received.poll(300, TimeUnit.MILLISECONDS));
  }

  /** Records each processing of a message as {delivery count, local attempt, time} and fails it. */
  private List<long[]> consumeFailing(String queue, String params) throws Exception {
    // Appended from the route's consumer threads while the test reads it, hence a copy-on-write
    // list.
    List<long[]> attempts = new CopyOnWriteArrayList<>();
    // maxMessageProcessingAttempts=2 has each delivery processed twice locally before it is
    // settled.
    route(r -> r.from(uri(queue, "queueName=" + queue + "&provisionQueue=true&maxMessageProcessingAttempts=2&" + params))
        .process(e -> {
          attempts.add(new long[] {e.getIn().getHeader("DeliveryCount", Long.class),
              e.getIn().getHeader("LocalProcessingAttempt", Long.class), System.currentTimeMillis()});
          // Every attempt fails, so the message goes through all its attempts.
          throw new IllegalStateException("processing failed");
        }));
    template.sendBody(uri("out", PERSISTENT + "endpointType=QUEUE&destinationName=" + queue), "doomed");
    return attempts;
  }

  private static void awaitSize(List<?> list, int size) throws InterruptedException {
    // Waits up to 100 times 50 ms, i.e. 5 seconds, for the list to reach the size, then 500 ms
    // more so any extra attempts would show in the final count.
    for (int i = 0; i < 100 && list.size() < size; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(500);
    assertEquals(size, list.size());
  }

  @Test
  void failedExchangeIsRetriedWithBackOffThenSettledFailedForRedelivery() throws Exception {
    List<long[]> attempts = consumeFailing("sq-failed",
        "provisionQueueMaxRedeliveryCount=1&messageRetryInitialDelayInterval=300");
    awaitSize(attempts, 4);
    // With 2 local attempts and a maximum redelivery count of 1, the message is delivered twice
    // and processed twice each time: 1/1, 1/2, 2/1, 2/2.
    assertEquals(List.of("1/1", "1/2", "2/1", "2/2"),
        attempts.stream().map(a -> a[0] + "/" + a[1]).collect(java.util.stream.Collectors.toList()));
    // The second local attempt comes at least the 300 ms initial retry delay after the first.
    assertTrue(attempts.get(1)[2] - attempts.get(0)[2] >= 300);
  }

  @Test
  void failedExchangeSettledRejectedIsDropped() throws Exception {
    List<long[]> attempts = consumeFailing("sq-rejected",
        "failedMessageSettlementOutcome=REJECTED&messageRetryInitialDelayInterval=50");
    // REJECTED settlement drops the message after its 2 local attempts, so no redelivery adds
    // more.
    awaitSize(attempts, 2);
  }

  @Test
  void successfulExchangeAcknowledgesTheMessage() throws Exception {
    // No failing step here, so the exchange succeeds on its first try and the message is
    // acknowledged.
    consume("sq-ok", "queueName=sq-ok&provisionQueue=true");
    template.sendBody(uri("out", PERSISTENT + "endpointType=QUEUE&destinationName=sq-ok"), "fine");
    assertEquals("fine", body(next()));
    // unacknowledged messages would come back once the flow is closed and bound again
    context.stopRoute("sq-ok");
    context.startRoute("sq-ok");
    assertNull(received.poll(500, TimeUnit.MILLISECONDS));
  }
}
