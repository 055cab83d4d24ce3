/*
 * Moves message bodies and headers between Camel messages and Solace JCSMP (SMF) messages in both
 * directions. Inbound, mapToCamel picks the body by the JCSMP message subtype and then copies
 * headers by running the converter of every SmfMessageHeader constant. Outbound, convertToSmf
 * chooses an SMF message type either from the endpoint's configured MessageType or by inspecting
 * the body. It then coerces the body with Camel's TypeConverter, builds the matching JCSMP message
 * through the factory and applies the header converters, optionally skipping some. The class holds
 * no state beyond its static logger.
 */
package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.outbound.MessageType;
import com.jalverex.connector.sapis.smf.SDTType;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.jalverex.connector.sapis.smf.SmfMessageType;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.solacesystems.jcsmp.BytesMessage;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.MapMessage;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;
import com.solacesystems.jcsmp.StreamMessage;
import com.solacesystems.jcsmp.TextMessage;
import com.solacesystems.jcsmp.XMLContentMessage;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Set;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.NoTypeConversionAvailableException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.TypeConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class CamelSmfMessageConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CamelSmfMessageConverter.class);

    /**
     * Convert from SMF message to Camel message
     *
     * @param smfMessage         SMF message
     * @param camelMessage       Camel message
     * @param smfEndpointContext SMF endpoint context
     */
    public void mapToCamel(BytesXMLMessage smfMessage, Message camelMessage, SmfEndpointContext smfEndpointContext) {
        // Assigned in exactly one branch of the instanceof chain below; the final branch throws,
        // so body is always set by the time it reaches setBody.
        final Object body;
        LogWrapper.TRACE.log(LOG, "Received " + smfMessage.getClass());
        try {
            // Map and stream payloads go through the context's TypeConverter to the type declared
            // by SDTType, while text, bytes and XML content are taken as-is.
            final TypeConverter typeConverter = camelMessage.getExchange().getContext().getTypeConverter();
            if (smfMessage instanceof TextMessage) {
                body = ((TextMessage) smfMessage).getText();
            } else if (smfMessage instanceof BytesMessage) {
                body = ((BytesMessage) smfMessage).getData();
            } else if (smfMessage instanceof MapMessage) {
                // mandatoryConvertTo throws rather than returning null when no conversion exists,
                // and the surrounding catch turns that into a RuntimeCamelException.
                body = typeConverter.mandatoryConvertTo(SDTType.SDT_MAP.getCoercedType(), camelMessage.getExchange(),
                        ((MapMessage) smfMessage).getMap());
            } else if (smfMessage instanceof StreamMessage) {
                body = typeConverter.mandatoryConvertTo(SDTType.SDT_STREAM.getCoercedType(), camelMessage.getExchange(),
                        ((StreamMessage) smfMessage).getStream());
            } else if (smfMessage instanceof XMLContentMessage) {
                body = ((XMLContentMessage) smfMessage).getXMLContent();
            } else {
                LogWrapper.ERROR.log(LOG, "Received a message that was not a TextMessage, BytesMessage or XMLContentMessage: %s",
                        smfMessage.getClass());
                throw new RuntimeCamelException("Unsupported message type: " + smfMessage.getClass());
            }
        } catch (final Exception e) {
            // Wraps every failure, including the unsupported-type exception thrown just above, so
            // callers always see this message with the original exception as its cause.
            throw new RuntimeCamelException("Failed to convert SMF message to Camel message", e);
        }
        // Reached only after a successful conversion, so a failure leaves the Camel message's body
        // and headers as they were; the body is set before the headers are mapped.
        camelMessage.setBody(body);
        setCamelMessageHeaders(camelMessage, smfMessage, smfEndpointContext);
    }

    /**
     * Convert from Camel message to SMF message
     *
     * @param exchange           Camel Exchange
     * @param smfEndpointContext SMF endpoint context
     * @param endpoint           Solace PubSub+ endpoint
     * @return SMF message
     */
    public BytesXMLMessage convertToSmf(Exchange exchange, SmfEndpointContext smfEndpointContext,
                                        SolacePubSubPlusEndpoint endpoint) {
        // Passing a null skip set means every header converter runs.
        return convertToSmf(exchange, smfEndpointContext, endpoint, null);
    }

    /**
     * Convert from Camel message to SMF message with optional header skipping
     *
     * @param exchange           Camel Exchange
     * @param smfEndpointContext SMF endpoint context
     * @param endpoint           Solace PubSub+ endpoint
     * @param skipHeaders        Set of SMF headers to skip (can be null)
     * @return SMF message
     */
    public BytesXMLMessage convertToSmf(Exchange exchange, SmfEndpointContext smfEndpointContext,
                                        SolacePubSubPlusEndpoint endpoint, Set<SmfMessageHeader> skipHeaders) {
        final TypeConverter typeConverter = exchange.getContext().getTypeConverter();
        // Get message from exchange
        final Message exchangeMessage = exchange.hasOut() ? exchange.getOut() : exchange.getIn();
        final SmfMessageType smfMessageType;
        // A configured MessageType other than AUTOMATIC fixes the SMF type whatever the body is;
        // with AUTOMATIC the body's Java type decides, e.g. a byte[] body gives Bytes and a String
        // gives Text.
        if (endpoint.getMessageType() != MessageType.AUTOMATIC) {
            smfMessageType = endpoint.getMessageType().getSmfMessageType();
        } else {
            smfMessageType = getSmfMessageTypeFromBody(exchangeMessage.getBody());
        }
        // A null body passes through handleTypeConversion unchanged, so the new message is created
        // with a null payload.
        final Object body = exchangeMessage.getBody();
        final com.solacesystems.jcsmp.Message smfMessage;
        try {
            switch (smfMessageType) {
                case XmlContent:
                    smfMessage = createXmlContentMessage(handleTypeConversion(typeConverter, String.class, exchange, body));
                    break;
                case SDTMap:
                    smfMessage = createSDTMapMessage(handleTypeConversion(typeConverter, SDTMap.class, exchange, body));
                    break;
                case SDTStream:
                    smfMessage = createSDTStreamMessage(handleTypeConversion(typeConverter, SDTStream.class, exchange, body));
                    break;
                case Bytes:
                    smfMessage = createBytesMessage(handleTypeConversion(typeConverter, byte[].class, exchange, body));
                    break;
                case Text:
                // In automatic mode Unknown comes from a null body, so it produces a TextMessage
                // whose text is null.
                case Unknown:
                    smfMessage = createTextMessage(handleTypeConversion(typeConverter, String.class, exchange, body));
                    break;
                // Any SmfMessageType constant not listed above ends here.
                default:
                    throw new RuntimeCamelException(
                            "No SMF message converter available for type=" + smfMessageType);
            }
            // Headers are applied only after the payload is set on the new message; skipHeaders
            // lets a caller suppress chosen SMF headers.
            setSmfHeaders(smfMessage, exchangeMessage, smfEndpointContext, endpoint, skipHeaders);
            return smfMessage;
        } catch (final NoTypeConversionAvailableException e) {
            throw new RuntimeCamelException(e);
        }
    }

    /**
     * Null values bypass the converter and come back as null.
     */
    private <T> T handleTypeConversion(TypeConverter typeConverter, Class<T> type, Exchange exchange, Object value)
            throws NoTypeConversionAvailableException {
        if (value == null) {
            return null;
        }

        return typeConverter.mandatoryConvertTo(type, exchange, value);
    }

    private SmfMessageType getSmfMessageTypeFromBody(Object body) {
        if (body == null) {
            return SmfMessageType.Unknown;
        }
        SmfMessageType smfMessageType;
        // Order matters: String and DOM Node bodies are classified as Text before the SDT checks,
        // so a String never becomes SDTMap or SDTStream, and a Node is sent as a TextMessage after
        // conversion to String, not as XmlContent.
        if (body instanceof Node || body instanceof String) {
            smfMessageType = SmfMessageType.Text;
        } else if (body instanceof byte[] || body instanceof ByteBuffer || body instanceof InputStream) {
            smfMessageType = SmfMessageType.Bytes;
        } else if (SDTType.SDT_MAP.supportsConversion(body.getClass())) {
            smfMessageType = SmfMessageType.SDTMap;
        } else if (SDTType.SDT_STREAM.supportsConversion(body.getClass())) {
            smfMessageType = SmfMessageType.SDTStream;
        } else {
            // Runs outside the try in convertToSmf, so this exception reaches the caller
            // unwrapped.
            throw new RuntimeCamelException(String.format("PayloadType=%s not supported", body.getClass()));
        }
        return smfMessageType;
    }

    /**
     * Each create method takes a fresh message from the JCSMP factory singleton and sets the
     * already converted payload, which may be null.
     */
    private com.solacesystems.jcsmp.Message createTextMessage(String payload) {
        final TextMessage msg = JCSMPFactory.onlyInstance().createMessage(TextMessage.class);
        msg.setText(payload);
        return msg;
    }

    private com.solacesystems.jcsmp.Message createSDTMapMessage(SDTMap payload) {
        final MapMessage msg = JCSMPFactory.onlyInstance().createMessage(MapMessage.class);
        msg.setMap(payload);
        return msg;
    }

    private com.solacesystems.jcsmp.Message createSDTStreamMessage(SDTStream payload) {
        final StreamMessage msg = JCSMPFactory.onlyInstance().createMessage(StreamMessage.class);
        msg.setStream(payload);
        return msg;
    }

    private com.solacesystems.jcsmp.Message createBytesMessage(byte[] payload) {
        final BytesMessage msg = JCSMPFactory.onlyInstance().createMessage(BytesMessage.class);
        msg.setData(payload);
        return msg;
    }

    private com.solacesystems.jcsmp.Message createXmlContentMessage(String payload) {
        final XMLContentMessage msg = JCSMPFactory.onlyInstance().createMessage(XMLContentMessage.class);
        msg.setXMLContent(payload);
        return msg;
    }

    /**
     * Applies every header converter, skipping none.
     */
    void setSmfHeaders(BytesXMLMessage msg, Message exchMsg, SmfEndpointContext smfEndpointContext,
                       SolacePubSubPlusEndpoint endpoint) {
        setSmfHeaders(msg, exchMsg, smfEndpointContext, endpoint, null);
    }

    void setSmfHeaders(BytesXMLMessage msg, Message exchMsg, SmfEndpointContext smfEndpointContext,
                       SolacePubSubPlusEndpoint endpoint, Set<SmfMessageHeader> skipHeaders) {
        if (msg == null) {
            return;
        }
        // Converters run in SmfMessageHeader declaration order; a null skipHeaders means no header
        // is skipped.
        for (SmfMessageHeader header : SmfMessageHeader.values()) {
            // Skip SMF headers if requested
            if (skipHeaders != null && skipHeaders.contains(header)) {
                continue;
            }
            header.getConverter().mapToSmf(msg, exchMsg, smfEndpointContext, endpoint);
        }
    }

    /**
     * Inbound mapping has no skip set: every converter's mapToCamel runs, though a converter may
     * decline on its own, as ComplexCamelSmfHeaderConverter does for unsupported headers.
     */
    void setCamelMessageHeaders(Message exchMsg, BytesXMLMessage msg, SmfEndpointContext smfEndpointContext) {
        for (SmfMessageHeader header : SmfMessageHeader.values()) {
            header.getConverter().mapToCamel(exchMsg, msg, smfEndpointContext);
        }
    }


}
