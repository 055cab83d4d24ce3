// Stand-in for the "solace" binder: written from its callers in this project, over the in-JVM
// broker of stubs/jcsmp.
package com.jalverex.spring.cloud.stream.binder.messaging;

import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.solacesystems.jcsmp.BytesMessage;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.MapMessage;
import com.solacesystems.jcsmp.SDTException;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;
import com.solacesystems.jcsmp.StreamMessage;
import com.solacesystems.jcsmp.TextMessage;
import com.solacesystems.jcsmp.XMLContentMessage;

import java.util.Collection;
import java.util.Map;

import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Maps broker messages to Spring messages and back. Payloads: text and XML content as String,
 * bytes as byte[], map as SDTMap, stream as SDTStream (a Map or Collection payload is sent as a
 * map or stream message). Broker headers as in {@link SolaceHeaderMeta#META}; the message's user
 * properties as plain headers.
 */
public final class SolaceMessageMapper {

  private SolaceMessageMapper() {
  }

  public static MessageBuilder<?> toSpring(BytesXMLMessage message) {
    Object payload;
    if (message instanceof TextMessage text) {
      payload = text.getText();
    } else if (message instanceof MapMessage map) {
      payload = map.getMap();
    } else if (message instanceof StreamMessage stream) {
      payload = stream.getStream();
    } else if (message instanceof XMLContentMessage xml) {
      payload = xml.getXMLContent();
    } else if (message instanceof BytesMessage bytes) {
      payload = bytes.getData();
    } else {
      throw new IllegalArgumentException("Unsupported message type " + message.getClass().getName());
    }
    MessageBuilder<?> builder = MessageBuilder.withPayload(payload == null ? new byte[0] : payload);
    SDTMap properties = message.getProperties();
    if (properties != null) {
      for (String key : properties.keySet()) {
        try {
          builder.setHeader(key, properties.get(key));
        } catch (SDTException e) {
          throw new IllegalArgumentException("Unreadable user property " + key, e);
        }
      }
    }
    SolaceHeaderMeta.META.forEach((name, meta) -> {
      Object value = meta.read(message);
      if (value != null) {
        builder.setHeader(name, value);
      }
    });
    if (message.getHTTPContentType() != null) {
      builder.setHeader(MessageHeaders.CONTENT_TYPE, message.getHTTPContentType());
    }
    return builder;
  }

  public static BytesXMLMessage toSolace(Message<?> message) {
    Object payload = message.getPayload();
    if (payload instanceof Map<?, ?> || payload instanceof Collection<?>) {
      payload = LegacyTransformTypeMappingUtils.mapToSolace(payload);
    }
    JCSMPFactory factory = JCSMPFactory.onlyInstance();
    BytesXMLMessage solaceMessage;
    if (payload instanceof byte[] bytes) {
      BytesMessage bytesMessage = factory.createMessage(BytesMessage.class);
      bytesMessage.setData(bytes);
      solaceMessage = bytesMessage;
    } else if (payload instanceof String text) {
      TextMessage textMessage = factory.createMessage(TextMessage.class);
      textMessage.setText(text);
      solaceMessage = textMessage;
    } else if (payload instanceof SDTMap map) {
      MapMessage mapMessage = factory.createMessage(MapMessage.class);
      mapMessage.setMap(map);
      solaceMessage = mapMessage;
    } else if (payload instanceof SDTStream stream) {
      StreamMessage streamMessage = factory.createMessage(StreamMessage.class);
      streamMessage.setStream(stream);
      solaceMessage = streamMessage;
    } else {
      // Any other payload throws in this stub, unlike the Solace binder, which sends a
      // Serializable payload in serialized form.
      throw new IllegalArgumentException("Unsupported payload type " + payload.getClass().getName()
          + ": send byte[], String, Map, Collection, SDTMap or SDTStream");
    }

    SDTMap userProperties = factory.createMap();
    for (Map.Entry<String, Object> header : message.getHeaders().entrySet()) {
      String name = header.getKey();
      Object value = header.getValue();
      SolaceHeaderMeta<?> meta = SolaceHeaderMeta.META.get(name);
      if (meta != null) {
        meta.write(solaceMessage, value);
      } else if (MessageHeaders.CONTENT_TYPE.equals(name)) {
        solaceMessage.setHTTPContentType(value.toString());
      } else if (isUserProperty(name, value)) {
        try {
          userProperties.putObject(name, value instanceof Character ? value.toString() : value);
        } catch (SDTException e) {
          throw new IllegalArgumentException("Header " + name + " is not a valid user property", e);
        }
      }
    }
    if (!userProperties.keySet().isEmpty()) {
      solaceMessage.setProperties(userProperties);
    }
    return solaceMessage;
  }

  private static boolean isUserProperty(String name, Object value) {
    return !name.startsWith("solace_") && !name.startsWith("scst_")
        && !MessageHeaders.ID.equals(name) && !MessageHeaders.TIMESTAMP.equals(name)
        && (value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Character || value instanceof byte[]);
  }
}
