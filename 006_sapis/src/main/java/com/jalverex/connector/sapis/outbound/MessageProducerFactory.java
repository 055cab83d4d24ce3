/*
 * Supplies the MessageProducer used for endpoints: it converts a Camel exchange to an SMF message,
 * resolves its destination, provisions a queue destination when asked and sends the message with
 * the session's XML producer. For a persistent message it puts a PubAckCallbackHolder with a new
 * future into the correlation key. The publish acknowledgement handler completes that future, and
 * only then is Camel's callback told the exchange is done. publishAsync returns true when it
 * finished synchronously and false when the callback fires later.
 */
package com.jalverex.connector.sapis.outbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.util.concurrent.CompletableFuture;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProducerFactory {

  /**
   * Each call builds a new producer with its own QueueProvisioner for the endpoint and session.
   */
  public static MessageProducer createMessageProducer(final XMLMessageProducer producer,
                                                      final SolacePubSubPlusEndpoint endpoint,
                                                      final JCSMPSession jcsmpSession) {
    return new SmfMessageProducer(producer, endpoint, jcsmpSession);
  }

  /**
   * Publishes in the endpoint's delivery mode. A direct message completes the exchange once sent; a
   * guaranteed one when the broker acknowledges it, failing the exchange on a negative acknowledgement.
   */
  private static class SmfMessageProducer extends MessageProducer {
    private static final Logger LOG = LoggerFactory.getLogger(SmfMessageProducer.class);

    private final XMLMessageProducer producer;
    private final SolacePubSubPlusEndpoint endpoint;
    /**
     * One converter per producer, used for every exchange it publishes.
     */
    private final CamelSmfMessageConverter smfMessageConverter = new CamelSmfMessageConverter();

    SmfMessageProducer(XMLMessageProducer producer, SolacePubSubPlusEndpoint endpoint, JCSMPSession jcsmpSession) {
      super(new QueueProvisioner(endpoint, jcsmpSession));
      this.producer = producer;
      this.endpoint = endpoint;
    }

    @Override
    public boolean publishAsync(final Exchange exchange, final AsyncCallback callback) {
      final CompletableFuture<Exception> publishAckFuture;
      try {
        final BytesXMLMessage message = smfMessageConverter.convertToSmf(exchange, new SmfEndpointContext(), endpoint);
        final Destination destination = resolveDestination(exchange, endpoint);
        final DeliveryMode deliveryMode = endpoint.getDeliveryMode();
        // A null delivery mode leaves the message's delivery mode as the converter returned it.
        if (deliveryMode != null) {
          message.setDeliveryMode(deliveryMode.getJcsmpDeliveryMode());
        }
        // Only PERSISTENT waits for the broker's acknowledgement; DIRECT or null finish once send
        // returns.
        if (deliveryMode == DeliveryMode.PERSISTENT) {
          publishAckFuture = new CompletableFuture<>();
          // The holder travels with the message as correlation key, so the acknowledgement handler
          // completes this exchange's future.
          message.setCorrelationKey(new PubAckCallbackHolder(publishAckFuture));
        } else {
          publishAckFuture = null;
        }
        // Provisioning comes before send, so a queue the endpoint asks to provision exists by the
        // time it is published to.
        provisionQueue(destination);
        LOG.debug("Publishing {} message to {}", deliveryMode, destination);
        producer.send(message, destination);
      } catch (JCSMPException | RuntimeException e) {
        exchange.setException(e);
        callback.done(true);
        return true;
      }

      // isDone covers an acknowledgement that arrived before this check; the outcome is then set
      // here, on the calling thread.
      if (publishAckFuture == null || publishAckFuture.isDone()) {
        setPublishOutcome(exchange, publishAckFuture);
        callback.done(true);
        return true;
      }
      // Otherwise the thread that completes the future runs this, and done(false) tells Camel the
      // completion is asynchronous.
      publishAckFuture.whenComplete((ignored, t) -> {
        setPublishOutcome(exchange, publishAckFuture);
        callback.done(false);
      });
      return false;
    }

    private void setPublishOutcome(Exchange exchange, CompletableFuture<Exception> publishAckFuture) {
      // Only reached once the future is done or absent, so this gives null for a direct message or
      // an acknowledgement and the exception for a negative one.
      Exception publishException = publishAckFuture == null ? null : publishAckFuture.getNow(null);
      if (publishException != null) {
        exchange.setException(new RuntimeCamelException(
            "A negative acknowledgement was received while publishing a Solace message", publishException));
      }
    }
  }
}
