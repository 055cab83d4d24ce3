/*
 * Performs request-reply over guaranteed messaging. It creates a temporary queue, starts a flow
 * receiver bound to it, and publishes the converted exchange as a PERSISTENT message whose
 * reply-to is that queue. The call blocks first on the publish acknowledgement, which arrives
 * through a CompletableFuture carried as the correlation key. It then blocks on the flow receiver
 * for up to the reply timeout. A reply is mapped onto the out message only if its correlation id
 * matches the one sent.
 */
package com.jalverex.connector.sapis.reply;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.outbound.MessageProducer;
import com.jalverex.connector.sapis.outbound.PubAckCallbackHolder;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.DeliveryMode;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.FlowReceiver;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;
import com.solacesystems.jcsmp.XMLMessageProducer;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentRequestReplier extends MessageProducer implements RequestReplier {
  private static final Logger LOG = LoggerFactory.getLogger(PersistentRequestReplier.class);
  /**
   * REPLY_TO is skipped during conversion because the request's reply-to is set explicitly to the
   * temporary queue afterwards.
   */
  private static final Set<SmfMessageHeader> SKIP_HEADERS = Stream.of(SmfMessageHeader.REPLY_TO).collect(Collectors.toSet());

  private final XMLMessageProducer producer;
  private final SolacePubSubPlusEndpoint endpoint;
  private final JCSMPSession jcsmpSession;
  private final CamelSmfMessageConverter smfMessageConverter = new CamelSmfMessageConverter();

  public PersistentRequestReplier(final XMLMessageProducer producer,
                                  final SolacePubSubPlusEndpoint endpoint,
                                  final JCSMPSession jcsmpSession) {
    super(new QueueProvisioner(endpoint, jcsmpSession));
    this.producer = producer;
    this.endpoint = endpoint;
    this.jcsmpSession = jcsmpSession;
  }

  @Override
  public boolean publishAsync(final Exchange exchange,
                              final AsyncCallback callback) {
    throw new UnsupportedOperationException("Publish is not supported in RequestReplier");
  }

  @Override
  public boolean doRequestReply(final Exchange exchange,
                                final AsyncCallback callback) {
    FlowReceiver flowReceiver = null;
    try {
      // Math.toIntExact throws ArithmeticException for timeouts above Integer.MAX_VALUE ms,
      // because FlowReceiver.receive takes an int. That exception is not wrapped, but the finally
      // block still runs.
      final int timeOutMillis = Math.toIntExact(endpoint.getReplyTimeout());
      final Destination requestDestination = resolveDestination(exchange, endpoint);
      final Queue replyToQueue = jcsmpSession.createTemporaryQueue();
      // Create and start the consumer that will receive replies
      final ConsumerFlowProperties props = new ConsumerFlowProperties();
      props.setEndpoint(replyToQueue);
      // A null listener gives a synchronous flow, so replies are pulled with receive rather than
      // pushed.
      flowReceiver = jcsmpSession.createFlow(null, props);
      flowReceiver.start();
      final BytesXMLMessage request = smfMessageConverter.convertToSmf(exchange, new SmfEndpointContext(), endpoint,
          SKIP_HEADERS);
      request.setReplyTo(replyToQueue);
      // The reply must carry this same id. The check after receive rejects any reply with a
      // different one.
      final String correlationId = endpoint.getCamelContext().getUuidGenerator().generateUuid();
      request.setCorrelationId(correlationId);
      final CompletableFuture<Exception> publishAckfuture = new CompletableFuture<>();
      // The future travels as the correlation key. The code below treats a null completion as a
      // successful publish and any other value as a negative acknowledgement.
      request.setCorrelationKey(new PubAckCallbackHolder(publishAckfuture));
      // This is set after conversion, so the request is persistent whatever delivery mode the
      // converter chose.
      request.setDeliveryMode(DeliveryMode.PERSISTENT);
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format(
            "Sending [ %s ] request to [ %s ]. Will expect a reply on temporary queue [ %s ] ",
            DeliveryMode.PERSISTENT, requestDestination, replyToQueue.getName()));
      }
      provisionQueue(requestDestination);
      producer.send(request, requestDestination);
      // get() has no timeout, and the reply timeout starts only at receive. With a 5000 ms reply
      // timeout, the total wait is the acknowledgement time plus up to 5000 ms.
      final Exception publishException = publishAckfuture.get();
      if (publishException != null) {
        throw new RuntimeCamelException("A negative acknowledgement was received while publishing a Solace request",
            publishException);
      }
      // receive returns null when nothing arrives within the timeout, and the code reports that as
      // a missed reply.
      final BytesXMLMessage responseMessage = flowReceiver.receive(timeOutMillis);
      if (responseMessage == null) {
        throw new RuntimeCamelException(String.format("A reply was not received within allotted time [ %d ms ]",
            timeOutMillis));
      }
      if (!correlationId.equals(responseMessage.getCorrelationId())) {
        LOG.error("Expecting correlationId={} but found={}", correlationId, responseMessage.getCorrelationId());
        throw new RuntimeCamelException("The reply message correlationId did not match");
      }
      smfMessageConverter.mapToCamel(responseMessage, exchange.getOut(), new SmfEndpointContext());
      //Exchange finished successfully
    } catch (final JCSMPException | ExecutionException e) {
      throw new RuntimeCamelException(e);
    } catch (InterruptedException e) {
      // On interruption the interrupt flag is restored and the method returns true without mapping
      // a reply or throwing.
      LOG.error("InterruptedException called while awaiting publish acknowledgement", e);
      Thread.currentThread().interrupt();
    } finally {
      // This runs on every exit, including exceptions, so the callback learns the exchange
      // finished synchronously before the temporary flow is closed.
      callback.done(true);
      closeReceiver(flowReceiver);
    }
    return true;
  }

  private void closeReceiver(final FlowReceiver flowReceiver) {
    if (flowReceiver != null) {
      LOG.debug("Closing Temporary RR FlowReceiver");
      flowReceiver.close();
    }
  }
}
