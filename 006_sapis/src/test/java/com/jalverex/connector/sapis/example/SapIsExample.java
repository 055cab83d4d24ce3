package com.jalverex.connector.sapis.example;

import com.jalverex.connector.sapis.SolaceComponentActivator;
import com.jalverex.connector.sapis.vendor.AdapterMetaInfo;
import com.jalverex.connector.sapis.vendor.solace.SolaceSolacePubSubPlusComponent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * Does SAP Integration Suite's part for the adapter, which that host does when it deploys an iFlow: starts
 * the bundle activator, creates a Camel 2 context named like the iFlow, registers the component under its
 * scheme and runs one route consuming from a queue and one producing to it, on the in-JVM stand-in broker
 * (stubs/jcsmp) that sessions naming host 127.0.0.1 share. Then it stops the context and the activator.
 */
public class SapIsExample {

  public static void main(String[] args) throws Exception {
    // The first argument sets the message count, default 3; the timer's repeatCount and the latch
    // both use it.
    int messages = args.length > 0 ? Integer.parseInt(args[0]) : 3;
    String scheme = AdapterMetaInfo.SCHEME;
    String connection = "host=127.0.0.1&messageVpn=default&username=example&password=secret";
    CountDownLatch received = new CountDownLatch(messages);

    // The activator starts before the context and stops after it, as the host orders them.
    SolaceComponentActivator activator = new SolaceComponentActivator();
    activator.start(null);
    DefaultCamelContext context = new DefaultCamelContext();
    context.setName("Example_Orders_iFlow");
    context.addComponent(scheme, new SolaceSolacePubSubPlusComponent());
    context.addRoutes(new RouteBuilder() {
      @Override
      public void configure() {
        // provisionQueue creates q1 on the broker for the persistent publishes sent to it.
        from(scheme + ":orders-in?" + connection + "&consumerMode=GUARANTEED&queueName=q1&provisionQueue=true")
            .routeId("consume-q1")
            .log("Received '${body}' from ${header.Destination} (delivery ${header.DeliveryCount})")
            .process(exchange -> received.countDown());
        // The timer fires the given number of times, 200 ms apart. CamelTimerCounter starts at 1,
        // giving "order 1" to "order 3" by default.
        from("timer:orders?repeatCount=" + messages + "&period=200")
            .routeId("produce-q1")
            .setBody(simple("order ${exchangeProperty.CamelTimerCounter}"))
            .to(scheme + ":orders-out?" + connection + "&deliveryMode=PERSISTENT&endpointType=QUEUE&destinationName=q1")
            .log("Published '${body}' to queue q1");
      }
    });
    context.start();
    // Waits at most 30 s. Context and activator stop even on a timeout, and then, say, one of
    // three missing gives "1 messages did not arrive".
    boolean done = received.await(30, TimeUnit.SECONDS);
    context.stop();
    activator.stop(null);
    if (!done) {
      throw new IllegalStateException(received.getCount() + " messages did not arrive");
    }
    System.out.println("Example done: " + messages + " messages went through queue q1");
  }
}
