package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.solacesystems.jcsmp.XMLMessage;

import org.apache.camel.Message;

/**
 * Contract for moving one header between a Camel message and an SMF message in both directions. A
 * converter is attached to one SmfMessageHeader value, and the message converter calls every one
 * for each message it maps.
 */
public interface CamelSmfHeaderConverter {

    /**
     * Convert header value from the SolacePubSubPlusEndpoint/Camel Message into the SMF Message
     * @param smfMessage SMF message
     * @param camelMessage Camel message
     * @param smfEndpointContext SMF endpoint context
     * @param endpoint Solace PubSub+ endpoint
     */
    void mapToSmf(XMLMessage smfMessage, Message camelMessage, SmfEndpointContext smfEndpointContext, SolacePubSubPlusEndpoint endpoint);

    /**
     * Convert header value from the SMF Message into the Camel message
     * @param camelMessage Camel Message
     * @param smfMessage SMF Message
     * @param smfEndpointContext SMF endpoint context
     */
    void mapToCamel(Message camelMessage, XMLMessage smfMessage, SmfEndpointContext smfEndpointContext);

    /**
     * Set the SMF Message header
     * @param smfMessageHeader enum SMF property
     */
    void setSmfMessageHeader(SmfMessageHeader smfMessageHeader);

}
