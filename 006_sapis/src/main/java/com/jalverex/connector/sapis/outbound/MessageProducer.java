package com.jalverex.connector.sapis.outbound;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.converter.DestinationCamelSmfHeaderMapper;
import com.jalverex.connector.sapis.smf.SmfConstants;
import com.jalverex.connector.sapis.util.QueueProvisioner;
import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.Queue;

import java.util.Optional;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.RuntimeCamelException;

/**
 * Publishes a Camel exchange to the broker. The destination comes from the endpoint's endpointType and
 * destinationName (which may be a Camel expression), else from the message's Destination headers.
 */
public abstract class MessageProducer {
  /**
   * Shared by all producers; the endpoint getters supply endpointType and destinationName.
   */
  private static final DestinationCamelSmfHeaderMapper DESTINATION_MAPPER =
      new DestinationCamelSmfHeaderMapper(SmfConstants.DESTINATION_ENDPOINT_TYPE, SmfConstants.DESTINATION)
          .withEndpointGetters(SolacePubSubPlusEndpoint::getEndpointType, SolacePubSubPlusEndpoint::getDestinationName);

  private final QueueProvisioner queueProvisioner;

  protected MessageProducer(QueueProvisioner queueProvisioner) {
    this.queueProvisioner = queueProvisioner;
  }

  public Destination resolveDestination(Exchange exchange, SolacePubSubPlusEndpoint endpoint) {
    // Reads the out message when the exchange has one, else the in message.
    final Message message = exchange.hasOut() ? exchange.getOut() : exchange.getIn();
    // The endpoint's destination wins over the headers; when neither yields one, the publish fails
    // with RuntimeCamelException.
    return Optional.ofNullable(DESTINATION_MAPPER.fromEndpoint(endpoint, message))
        .orElseGet(() -> Optional.ofNullable(DESTINATION_MAPPER.fromMessage(message))
            .orElseThrow(() -> new RuntimeCamelException("No destination: neither the endpoint's destinationName "
                + "nor the headers " + SmfConstants.DESTINATION_ENDPOINT_TYPE + " and " + SmfConstants.DESTINATION
                + " name one")));
  }

  /**
   * Provisions the destination when it is a queue and the endpoint asks for provisioning.
   */
  public void provisionQueue(Destination destination) throws JCSMPException {
    // Topics are never provisioned.
    if (destination instanceof Queue) {
      queueProvisioner.provisionQueueIfNecessary((Queue) destination);
    }
  }

  /**
   * Return true if the Exchange was published synchronously and false if the callback is called later.
   */
  public abstract boolean publishAsync(Exchange exchange, AsyncCallback callback);
}
