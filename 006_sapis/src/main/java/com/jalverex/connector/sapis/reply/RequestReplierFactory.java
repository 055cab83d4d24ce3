/*
 * Chooses the request-reply strategy from the endpoint's delivery mode. PERSISTENT builds a
 * replier that publishes through the given producer, DIRECT builds one that does not use the
 * producer, and any other mode throws UnsupportedOperationException.
 */
package com.jalverex.connector.sapis.reply;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

public class RequestReplierFactory {

  public static RequestReplier createRequestReplier(final XMLMessageProducer producer,
                                                    final SolacePubSubPlusEndpoint endpoint,
                                                    final JCSMPSession jcsmpSession) {
    RequestReplier requestReplier;
    // A null delivery mode fails here with NullPointerException, as any switch on a null enum
    // does.
    switch (endpoint.getDeliveryMode()) {
      case PERSISTENT:
        requestReplier = new PersistentRequestReplier(producer, endpoint, jcsmpSession);
        break;
      case DIRECT:
        requestReplier = new DirectRequestReplier(endpoint, jcsmpSession);
        break;
      default: throw new UnsupportedOperationException(
          String.format("DeliveryMode=%s is not known", endpoint.getDeliveryMode()));
    }
    return requestReplier;
  }
}
