/*
 * Sends a Camel exchange as a blocking request through a JCSMP Requestor and maps the reply onto
 * the exchange's out message. The exchange is converted to an SMF message, and the destination is
 * resolved and provisioned through the inherited MessageProducer helpers. The requestor then waits
 * up to the endpoint's reply timeout. Failures become RuntimeCamelException, and the callback is
 * signalled as done synchronously on every path.
 */
package com.jalverex.connector.sapis.reply;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.CamelSmfMessageConverter;
import com.jalverex.connector.sapis.outbound.MessageProducer;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPRequestTimeoutException;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Requestor;
import com.solacesystems.jcsmp.XMLMessageConsumer;
import com.solacesystems.jcsmp.XMLMessageListener;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectRequestReplier extends MessageProducer implements RequestReplier {
  private static final Logger LOG = LoggerFactory.getLogger(DirectRequestReplier.class);
  /**
   * REPLY_TO is left out when the exchange is converted, so a reply-to header carried on the
   * exchange is not copied onto the request.
   */
  private static final Set<SmfMessageHeader> SKIP_HEADERS = Stream.of(SmfMessageHeader.REPLY_TO).collect(Collectors.toSet());

  private final SolacePubSubPlusEndpoint endpoint;
  private final JCSMPSession jcsmpSession;
  private final CamelSmfMessageConverter smfMessageConverter = new CamelSmfMessageConverter();

  public DirectRequestReplier(final SolacePubSubPlusEndpoint endpoint,
                              final JCSMPSession jcsmpSession) {
    super(new QueueProvisioner(endpoint, jcsmpSession));
    this.endpoint = endpoint;
    this.jcsmpSession = jcsmpSession;
  }

  @Override
  public boolean doRequestReply(final Exchange exchange,
                                final AsyncCallback callback) {
    XMLMessageConsumer consumer = null;
    final long timeOutMillis = endpoint.getReplyTimeout();
    try {
      BytesXMLMessage request = smfMessageConverter.convertToSmf(exchange, new SmfEndpointContext(), endpoint,
          SKIP_HEADERS);
      // Create and start the consumer that will receive replies
      consumer = jcsmpSession.getMessageConsumer((XMLMessageListener) null);
      consumer.start();
      // The requestor is created only after the session consumer has started, because JCSMP
      // requestors receive their replies through that consumer.
      Requestor requestor = jcsmpSession.createRequestor();
      Destination requestDestination = resolveDestination(exchange, endpoint);
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("Sending request to [ %s ] using %s", requestDestination.toString(),
            Requestor.class.getName()));
      }
      provisionQueue(requestDestination);
      // Blocks until a reply arrives or timeOutMillis passes. A timeout surfaces as
      // JCSMPRequestTimeoutException, and its message carries the value, for example "[ 5000 ms ]"
      // for a 5000 ms reply timeout.
      BytesXMLMessage response = requestor.request(request, timeOutMillis, requestDestination);
      smfMessageConverter.mapToCamel(response, exchange.getOut(), new SmfEndpointContext());
    } catch (JCSMPRequestTimeoutException e) {
      throw new RuntimeCamelException(String.format("A reply was not received within allotted time [ %d ms ]",
          timeOutMillis), e);
    } catch (JCSMPException e) {
      // The timeout case is caught first because it is a subclass of JCSMPException. Any other
      // JCSMP failure is wrapped as it is.
      throw new RuntimeCamelException(e);
    } finally {
      // This runs on success and on failure, before the consumer is closed, to match the
      // synchronous return. An exception still reaches the caller after this block.
      callback.done(true);
      if (consumer != null) {
        consumer.close();
      }
    }
    return true;
  }

  @Override
  public boolean publishAsync(final Exchange exchange,
                              final AsyncCallback callback) {
    // The class only serves request-reply, so the inherited publish entry point always throws.
    throw new UnsupportedOperationException("Publish is not supported in RequestReplier");
  }
}
