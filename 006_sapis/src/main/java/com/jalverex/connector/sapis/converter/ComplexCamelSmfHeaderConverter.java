/*
 * Adapts one SMF header to one or more Camel headers by pairing a JCSMP getter and setter with a
 * Mapper that reads and writes the Camel side. Outbound, a value from the endpoint configuration
 * wins over one from Camel headers. Inbound, a getter that throws UnsupportedOperationException
 * marks the header as unsupported in the SmfEndpointContext, so later messages skip it. That
 * caching works only after setSmfMessageHeader has been called.
 */
package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.jalverex.connector.sapis.util.ThrowingBiConsumer;
import com.jalverex.connector.sapis.util.ThrowingFunction;
import com.solacesystems.jcsmp.XMLMessage;

import java.util.Optional;
import java.util.Set;

import org.apache.camel.Message;
import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplexCamelSmfHeaderConverter<T> implements CamelSmfHeaderConverter {

    /**
     * Used only to name the headers in error and trace messages.
     */
    private final Set<String> camelHeaderIds;
    private final Class<T> type;
    private final ThrowingFunction<XMLMessage, T> smfGetter;
    private final ThrowingBiConsumer<XMLMessage, T> smfSetter;
    private final Mapper<T> mapper;
    /**
     * Set after construction through setSmfMessageHeader; while it is null, unsupported headers
     * are neither checked against nor added to the context cache.
     */
    private SmfMessageHeader smfMessageHeader;

    private static final Logger LOGGER = LoggerFactory.getLogger(ComplexCamelSmfHeaderConverter.class);

    public ComplexCamelSmfHeaderConverter(Set<String> camelHeaderIds, Class<T> type, ThrowingFunction<XMLMessage, T> smfGetter,
                                          ThrowingBiConsumer<XMLMessage, T> smfSetter, Mapper<T> mapper) {
        this.camelHeaderIds = camelHeaderIds;
        this.type = type;
        this.smfGetter = smfGetter;
        this.smfSetter = smfSetter;
        this.mapper = mapper;
    }

    @Override
    public void mapToSmf(XMLMessage smfMessage, Message camelMessage, SmfEndpointContext smfEndpointContext,
                         SolacePubSubPlusEndpoint endpoint) {
        // A null setter makes the header one-way: it is never written to SMF.
        if (smfSetter == null) {
            return;
        }
        try {
            // orElseGet keeps fromMessage lazy, so the Camel headers are consulted only when
            // fromEndpoint returns null.
            final T headerValue = Optional.ofNullable(mapper.fromEndpoint(endpoint, camelMessage)).orElseGet(() -> mapper.fromMessage(camelMessage));
            // When both sources give null, the SMF header is left unset.
            if (headerValue != null) {
                smfSetter.acceptThrows(smfMessage, headerValue);
            }
        } catch (final Exception e) {
            throw new RuntimeCamelException("Unable to convert the headers={" + String.join(",", camelHeaderIds) + "}", e);
        }
    }

    @Override
    public void mapToCamel(Message camelMessage, XMLMessage smfMessage, SmfEndpointContext smfEndpointContext) {
        // A null getter likewise means the header is never copied to Camel.
        if (smfGetter == null) {
            return;
        }
        // Skips headers already found unsupported in this context, which avoids calling a failing
        // getter again for every message.
        if (this.smfMessageHeader != null && smfEndpointContext.getUnsupportedHeadersFromSmf().contains(this.smfMessageHeader)) {
            return;
        }
        try {
            final T value = smfGetter.applyThrows(smfMessage);
            if (value != null) {
                mapper.toMessage(camelMessage, value);
            }
        } catch (final UnsupportedOperationException e) {
            LogWrapper.TRACE.logThrowable(LOGGER, String.format("Ignoring unsupported headers={" + String.join(",", camelHeaderIds) + "}"), e);
            if (this.smfMessageHeader != null) {
                smfEndpointContext.cacheUnsupportedHeaderFromSmf(this.smfMessageHeader);
            }
        } catch (final Exception e) {
            throw new RuntimeCamelException("Unable to convert the headers={" + String.join(",", camelHeaderIds) + "}", e);
        }
    }

    @Override
    public void setSmfMessageHeader(SmfMessageHeader smfMessageHeader) {
        this.smfMessageHeader = smfMessageHeader;
    }

    /**
     * Supplies the Camel-facing half: fromMessage reads Camel headers, toMessage writes them and
     * fromEndpoint reads endpoint settings. A null result from either read means there is no
     * value.
     */
    public interface Mapper<T> {
        T fromMessage(Message message);

        void toMessage(Message message, T value);

        T fromEndpoint(SolacePubSubPlusEndpoint endpoint, Message message);
    }

}
