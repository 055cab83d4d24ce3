/*
 * Maps an SMF destination to two Camel headers, one for the endpoint type and one for the
 * destination name, and back again. fromEndpoint builds the destination from optional endpoint
 * getters and evaluates the name as a Camel expression against the exchange. fromMessage builds it
 * from the two headers and is used when fromEndpoint returns null. toMessage writes both headers
 * from a received destination.
 */
package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.expression.CommonCamelExpressionEvaluator;
import com.jalverex.connector.sapis.outbound.EndpointType;
import com.jalverex.connector.sapis.util.ThrowingFunction;
import com.solacesystems.jcsmp.Destination;

import java.util.Optional;

import org.apache.camel.Message;
import org.apache.commons.lang3.StringUtils;

public class DestinationCamelSmfHeaderMapper implements ComplexCamelSmfHeaderConverter.Mapper<Destination> {

    private final String endpointTypeCamelHeaderId;
    private final String destinationNameCamelHeaderId;

    /**
     * Both getters stay null unless withEndpointGetters is called, and until then fromEndpoint
     * always returns null.
     */
    private ThrowingFunction<SolacePubSubPlusEndpoint, EndpointType> endpointTypeEndpointGetter = null;
    private ThrowingFunction<SolacePubSubPlusEndpoint, String> destinationNameEndpointGetter = null;

    public DestinationCamelSmfHeaderMapper(String endpointTypeCamelHeaderId, String destinationNameCamelHeaderId) {
        this.endpointTypeCamelHeaderId = endpointTypeCamelHeaderId;
        this.destinationNameCamelHeaderId = destinationNameCamelHeaderId;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public DestinationCamelSmfHeaderMapper withEndpointGetters(ThrowingFunction<SolacePubSubPlusEndpoint, EndpointType> endpointTypeEndpointGetter,
                                                               ThrowingFunction<SolacePubSubPlusEndpoint, String> destinationNameEndpointGetter) {
        this.endpointTypeEndpointGetter = endpointTypeEndpointGetter;
        this.destinationNameEndpointGetter = destinationNameEndpointGetter;
        return this;
    }

    @Override
    public Destination fromMessage(Message message) {
        // only if both headers are available do we have a destination
        if (message.getHeader(endpointTypeCamelHeaderId) == null || StringUtils.isBlank(message.getHeader(destinationNameCamelHeaderId, String.class))) {
            return null;
        }
        // Camel's header conversion turns the stored value into EndpointType, which includes the
        // enum name that toMessage writes.
        final EndpointType endpointType = message.getHeader(endpointTypeCamelHeaderId, EndpointType.class);
        return endpointType.createDestination(message.getHeader(destinationNameCamelHeaderId, String.class));
    }

    @Override
    public void toMessage(Message message, Destination value) {
        // The type is stored as the enum's name string, not as the enum value.
        message.setHeader(endpointTypeCamelHeaderId, EndpointType.fromDestination(value).name());
        message.setHeader(destinationNameCamelHeaderId, value.getName());
    }

    @Override
    public Destination fromEndpoint(SolacePubSubPlusEndpoint endpoint, Message message) {
        final EndpointType endpointType = Optional.ofNullable(endpointTypeEndpointGetter)
                .map(g -> g.apply(endpoint))
                .orElse(null);
        if (endpointType == null) {
            return null;
        }
        // A blank name becomes null and a non-blank one is trimmed before expression evaluation,
        // e.g. "  orders " becomes "orders".
        String destinationName = Optional.ofNullable(destinationNameEndpointGetter)
                .map(g -> g.apply(endpoint))
                .filter(StringUtils::isNotBlank)
                .map(String::trim)
                .orElse(null);
        // Evaluated against the current exchange; a null result means there is no destination, so
        // the caller falls back to the Camel headers.
        destinationName = CommonCamelExpressionEvaluator.evaluateInputAsString(destinationName, message.getExchange());
        if (destinationName == null) {
            return null;
        }
        return endpointType.createDestination(destinationName);
    }

}
