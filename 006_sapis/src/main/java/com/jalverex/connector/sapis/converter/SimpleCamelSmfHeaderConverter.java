/*
 * Converts one named header between a Camel message and a Solace XMLMessage, using a getter and a
 * setter lambda supplied at construction and options set through chained with* methods. mapToSmf
 * picks the outbound value in order of precedence: the endpoint getter, then the Camel header,
 * then the exchange property when enabled, then a default. mapToCamel reads the SMF value,
 * optionally coerces it and sets it as a header. If the getter throws
 * UnsupportedOperationException, the header is recorded in the shared SmfEndpointContext, and
 * later inbound calls skip it. The UserProperties converter also carries "SAP_MplCorrelationId"
 * between the SMF user-property map and a Camel header of the same name.
 */
package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.expression.CommonCamelExpressionEvaluator;
import com.jalverex.connector.sapis.smf.SmfEndpointContext;
import com.jalverex.connector.sapis.smf.SmfMessageHeader;
import com.jalverex.connector.sapis.util.LogWrapper;
import com.jalverex.connector.sapis.util.ThrowingBiConsumer;
import com.jalverex.connector.sapis.util.ThrowingFunction;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.SDTException;
import com.solacesystems.jcsmp.XMLMessage;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleCamelSmfHeaderConverter<T> implements CamelSmfHeaderConverter {
  private final String camelHeaderId;
  private final Class<T> type;
  private final ThrowingFunction<XMLMessage, T> smfGetter;
  private final ThrowingBiConsumer<XMLMessage, T> smfSetter;
  /**
   * When non-null, mapToCamel converts the read value to this type before setting the header; null
   * leaves the value as the getter returned it.
   */
  private Class<?> consumerCoercedType = null;
  /**
   * Written only when every source yielded no value.
   */
  private T defaultSmfSetterValue = null;
  /**
   * Its non-null result outranks any Camel header or exchange property of the same name.
   */
  private ThrowingFunction<SolacePubSubPlusEndpoint, ?> endpointGetter = null;
  private boolean readFromExchangeProperty = false;
  /**
   * Set through setSmfMessageHeader; while null, unsupported headers are never cached and
   * expression evaluation takes the non-user-properties branch.
   */
  private SmfMessageHeader smfMessageHeader;
  private boolean endpointExpressionSupported = false;
  private static final Logger LOGGER = LoggerFactory.getLogger(SimpleCamelSmfHeaderConverter.class);

  /**
   * A null getter or setter turns the matching direction into a no-op.
   */
  public SimpleCamelSmfHeaderConverter(String camelHeaderId, Class<T> type,
      ThrowingFunction<XMLMessage, T> smfGetter, ThrowingBiConsumer<XMLMessage, T> smfSetter) {
    this.camelHeaderId = camelHeaderId;
    this.type = type;
    this.smfGetter = smfGetter;
    this.smfSetter = smfSetter;
  }

  public SimpleCamelSmfHeaderConverter<T> withConsumerCoercedType(Class<?> consumerCoercedType) {
    this.consumerCoercedType = consumerCoercedType;
    return this;
  }

  public SimpleCamelSmfHeaderConverter<T> withDefaultSmfSetterValue(T defaultSmfSetterValue) {
    this.defaultSmfSetterValue = defaultSmfSetterValue;
    return this;
  }

  public SimpleCamelSmfHeaderConverter<T> withEndpointGetter(
      ThrowingFunction<SolacePubSubPlusEndpoint, ?> endpointGetter) {
    this.endpointGetter = endpointGetter;
    return this;
  }

  public SimpleCamelSmfHeaderConverter<T> withReadFromExchangeProperty(
      boolean readFromExchangeProperty) {
    this.readFromExchangeProperty = readFromExchangeProperty;
    return this;
  }

  public SimpleCamelSmfHeaderConverter<T> withEndpointExpressionSupported(
      boolean endpointExpressionSupported) {
    this.endpointExpressionSupported = endpointExpressionSupported;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void mapToSmf(XMLMessage smfMessage, Message camelMessage,
      SmfEndpointContext smfEndpointContext, SolacePubSubPlusEndpoint endpoint) {
    // Without a setter this header is mapped inbound only.
    if (smfSetter == null) {
      return;
    }

    try {
      Exchange exchange = camelMessage.getExchange();
      T headerValue = null;
      T endpointGetterValue;
      // The assignment inside the condition means a null endpoint value falls through to the
      // message header instead of suppressing it.
      if (endpointGetter != null && (endpointGetterValue = (T) endpointGetter.applyThrows(endpoint)) != null) {
        if (endpointExpressionSupported) {
          // Expressions are evaluated before type conversion, so the evaluated result is what gets
          // converted to the target type.
          endpointGetterValue = handleCamelExpressionEvaluation(endpointGetterValue, exchange);
        }
        headerValue = TypeConverterUtil.mandatoryConvertTo(type, endpointGetterValue, exchange);
      } else if (camelMessage.getHeaders().containsKey(camelHeaderId)) {
        headerValue =
            TypeConverterUtil.mandatoryConvertTo(type, camelMessage.getHeader(camelHeaderId),
                exchange);
      } else if (readFromExchangeProperty
          && exchange.getProperties().containsKey(camelHeaderId)) {
        headerValue =
            TypeConverterUtil.mandatoryConvertTo(type, exchange.getProperty(camelHeaderId),
                exchange);
      }

      // Example: no endpoint value, no header and no property leave headerValue null, so the
      // default is written if one is configured; otherwise the message is left untouched.
      if (headerValue != null) {
        smfSetter.acceptThrows(smfMessage, headerValue);
      } else if (defaultSmfSetterValue != null) {
        smfSetter.acceptThrows(smfMessage, defaultSmfSetterValue);
      }
      // Runs after the setter, so the correlation id is added to whatever property map the setter
      // left on the message.
      updateMplReceiverSmfHeaders(smfMessage, camelMessage);
    } catch (Exception e) {
      // Every failure, conversion errors included, surfaces as one unchecked exception that names
      // the header.
      throw new RuntimeCamelException("Unable to convert the headerName=" + camelHeaderId, e);
    }
  }

  private void updateMplReceiverSmfHeaders(XMLMessage smfMessage, Message camelMessage)
      throws SDTException {
    // Only the UserProperties converter copies the id; a missing property map is created first so
    // putString has a target.
    if ("UserProperties".equals(camelHeaderId) && camelMessage.getHeader("SAP_MplCorrelationId", String.class) != null) {
      if (smfMessage.getProperties() == null) {
        smfMessage.setProperties(JCSMPFactory.onlyInstance().createMap());
      }
      smfMessage.getProperties()
          .putString("SAP_MplCorrelationId",
              camelMessage.getHeader("SAP_MplCorrelationId", String.class));
    } else {
      // Also reached by every converter for other headers, not only when the id is absent.
      LOGGER.warn("No SAP_MPLCorrelationId found in the Exchange");
    }
  }


  @Override
  public void mapToCamel(Message camelMessage, XMLMessage smfMessage,
      SmfEndpointContext smfEndpointContext) {
    // Headers cached as unsupported for this endpoint context are skipped before the getter is
    // called again.
    if (smfGetter == null || (smfMessageHeader != null && smfEndpointContext
        .getUnsupportedHeadersFromSmf().contains(smfMessageHeader))) {
      return;
    }
    try {
      T headerValue = smfGetter.applyThrows(smfMessage);
      if (headerValue == null) {
        // A null getter result means the header is absent, so no Camel header is set.
        return;
      }
      Object headerValueToSet;
      if (consumerCoercedType != null) {
        headerValueToSet = TypeConverterUtil.mandatoryConvertTo(consumerCoercedType, headerValue,
            camelMessage.getExchange());
      } else {
        headerValueToSet = headerValue;
      }

      if (headerValueToSet != null) {
        camelMessage.setHeader(camelHeaderId, headerValueToSet);
        updateMplSenderExchangeHeaders(headerValueToSet, camelMessage);
      }
    } catch (UnsupportedOperationException e) {
      LogWrapper.TRACE.logThrowable(LOGGER,
          String.format("Ignoring unsupported headerName=%s", camelHeaderId), e);
      if (smfMessageHeader != null) {
        smfEndpointContext.cacheUnsupportedHeaderFromSmf(smfMessageHeader);
      }
    } catch (Exception e) {
      throw new RuntimeCamelException("Unable to convert the headerName=" + camelHeaderId, e);
    }
  }

  private void updateMplSenderExchangeHeaders(Object headerValueToSet, Message camelMessage) {
    // Copies the id only when the value set on the message is a java.util.Map, so this depends on
    // the getter or coercion producing one.
    if ("UserProperties".equals(camelHeaderId) && headerValueToSet instanceof Map && ((Map<?, ?>) headerValueToSet).get("SAP_MplCorrelationId") != null) {
      camelMessage.setHeader("SAP_MplCorrelationId", ((Map<?, ?>) headerValueToSet).get("SAP_MplCorrelationId"));
    } else {
      LOGGER.trace("No SAP_MPLCorrelationId found on the SMF payload");
    }
  }

  @Override
  public void setSmfMessageHeader(SmfMessageHeader smfMessageHeader) {
    this.smfMessageHeader = smfMessageHeader;
  }

  @SuppressWarnings("unchecked")
  private T handleCamelExpressionEvaluation(T endpointGetterValue, Exchange exchange) {
    // For user properties, each String value in the map is replaced by its evaluated result,
    // changing the map in place; values of other types stay as they are.
    if (smfMessageHeader == SmfMessageHeader.USER_PROPERTIES) {
      if (endpointGetterValue instanceof Map) {
        ((Map<String, Object>) endpointGetterValue).replaceAll((k, v) -> {
          if (v instanceof String) {
            return CommonCamelExpressionEvaluator.evaluateInputAsString((String) v, exchange);
          }
          return v;
        });
      } else {
        // Non-map user properties are rejected; mapToSmf wraps this in a RuntimeCamelException.
        throw new IllegalStateException(
            "Unknown conversion type for UserProperties=" + endpointGetterValue.getClass());
      }
    } else {
      // Any other header is turned into a String and evaluated as a whole, with the target type
      // and the original value passed along as well.
      return CommonCamelExpressionEvaluator
          .evaluateInput(String.valueOf(endpointGetterValue), exchange, type, endpointGetterValue);
    }
    return endpointGetterValue;
  }
}
