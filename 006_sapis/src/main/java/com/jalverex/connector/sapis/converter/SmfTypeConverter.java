/*
 * Registers Camel type converters between Solace structured data types and plain Java values:
 * class-of-service enums, SDT maps and streams, JSON text and replication group message ids.
 * Nested maps and streams are converted by calling back into the context's type converter, which
 * routes them to the methods here again, so arbitrarily deep structures are handled recursively.
 * Most methods need the Exchange only to reach that converter. Which Java types count as map-like
 * or stream-like, and which type SDT containers are coerced to when read, come from SDTType.
 */
package com.jalverex.connector.sapis.converter;

import com.jalverex.connector.sapis.smf.SDTType;
import com.solacesystems.jcsmp.InvalidPropertiesException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.ReplicationGroupMessageId;
import com.solacesystems.jcsmp.SDTException;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;
import com.solacesystems.jcsmp.User_Cos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.camel.Converter;
import org.apache.camel.Exchange;
import org.apache.camel.NoTypeConversionAvailableException;
import org.apache.camel.TypeConversionException;
import org.apache.camel.TypeConverter;
import org.apache.camel.TypeConverters;
import org.json.JSONObject;

@Converter
public class SmfTypeConverter implements TypeConverters {
  @Converter
  public static User_Cos toUserCos(int value) {
    // Scans every User_Cos constant for a matching value(); an unmatched int fails with
    // TypeConversionException wrapping IllegalArgumentException.
    return Arrays.stream(User_Cos.values())
        .filter(u -> u.value() == value).findFirst()
        .orElseThrow(() -> new TypeConversionException(value, User_Cos.class,
            new IllegalArgumentException(value + " is not a valid class of service")));
  }

  @Converter
  public static User_Cos toUserCos(String value, Exchange exchange)
      throws NoTypeConversionAvailableException {
    // parseInt throws NumberFormatException for non-numeric text; a valid number such as "1" goes
    // through the enum path of TypeConverterUtil and ends in the int overload above.
    return TypeConverterUtil.mandatoryConvertTo(User_Cos.class, Integer.parseInt(value), exchange);
  }

  @Converter
  public static Integer toInteger(User_Cos value) {
    return value.value();
  }

  @Converter
  public static SDTMap toSdtMap(Map<String, Object> map, Exchange exchange)
      throws SDTException, NoTypeConversionAvailableException {
    SDTMap sdtMap = JCSMPFactory.onlyInstance().createMap();
    // Entries are written one at a time so nested values are converted recursively.
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      writeAndConvertIntoSDTMap(entry.getKey(), entry.getValue(), sdtMap, exchange);
    }
    return sdtMap;
  }

  @Converter
  public static SDTMap toSdtMap(String jsonString, Exchange exchange)
      throws NoTypeConversionAvailableException {
    // JSON text becomes a Map with nested objects as maps and arrays as lists, then goes through
    // the Map overload; "{\"a\":{\"b\":1}}" yields an SDTMap holding a nested SDTMap under "a".
    Map<String, Object> map = new JSONObject(jsonString).toMap();
    return exchange.getContext().getTypeConverter()
        .mandatoryConvertTo(SDTMap.class, exchange, map);
  }

  @Converter
  public static Map<String, ?> toMap(SDTMap sdtMap, Exchange exchange)
      throws SDTException, NoTypeConversionAvailableException {
    Map<String, Object> map = new HashMap<>();
    for (String key : sdtMap.keySet()) {
      // Nested SDT containers are coerced to their plain Java types; scalar values are copied as
      // read.
      map.put(key, convertSDTTypeToGenericIfNecessary(sdtMap.get(key), exchange));
    }
    return map;
  }

  @Converter
  public static SDTStream toSdtStream(Collection<Object> collection, Exchange exchange)
      throws NoTypeConversionAvailableException {
    SDTStream sdtStream = JCSMPFactory.onlyInstance().createStream();
    // Element order is kept.
    for (Object value : collection) {
      writeAndConvertIntoSDTStream(value, sdtStream, exchange);
    }
    return sdtStream;
  }

  @Converter
  public static SDTStream toSdtStream(Stream<Object> stream, Exchange exchange)
      throws NoTypeConversionAvailableException {
    // Collecting to a list lets the Collection overload do the work; the stream is consumed.
    return exchange.getContext().getTypeConverter().mandatoryConvertTo(SDTStream.class,
        exchange, stream.collect(Collectors.toList()));
  }

  @Converter
  public static List<?> toList(SDTStream sdtStream, Exchange exchange)
      throws SDTException, NoTypeConversionAvailableException {
    try {
      List<Object> list = new ArrayList<>();
      // read advances the stream's position, and the finally block rewinds it so it can be read
      // again even when a conversion fails.
      while (sdtStream.hasRemaining()) {
        list.add(convertSDTTypeToGenericIfNecessary(sdtStream.read(), exchange));
      }
      return list;
    } finally {
      sdtStream.rewind();
    }
  }

  @Converter
  public static Stream<?> toStream(SDTStream sdtStream, Exchange exchange)
      throws NoTypeConversionAvailableException {
    // Goes through the List converter, so the SDT stream is fully read and rewound before this
    // stream is returned.
    return ((List<?>) exchange.getContext().getTypeConverter().mandatoryConvertTo(List.class,
        exchange, sdtStream)).stream();
  }

  @Converter
  public static ReplicationGroupMessageId toReplicationGroupMessageId(String value)
      throws InvalidPropertiesException {
    return JCSMPFactory.onlyInstance().createReplicationGroupMessageId(value);
  }

  private static Object convertSDTTypeToGenericIfNecessary(Object value, Exchange exchange)
      throws NoTypeConversionAvailableException {
    TypeConverter typeConverter = exchange.getContext().getTypeConverter();
    if (value instanceof SDTMap) {
      return typeConverter.mandatoryConvertTo(SDTType.SDT_MAP.getCoercedType(), exchange, value);
    } else if (value instanceof SDTStream) {
      return typeConverter.mandatoryConvertTo(SDTType.SDT_STREAM.getCoercedType(), exchange, value);
    } else {
      return value;
    }
  }

  private static void writeAndConvertIntoSDTMap(String key, Object value, SDTMap sdtMap,
      Exchange exchange) throws NoTypeConversionAvailableException, SDTException {
    TypeConverter typeConverter = exchange.getContext().getTypeConverter();
    // value must be non-null, since getClass is called on it.
    if (SDTType.SDT_MAP.supportsConversion(value.getClass())) {
      sdtMap.putMap(key,
          typeConverter.mandatoryConvertTo(SDTMap.class, exchange, value));
    } else if (SDTType.SDT_STREAM.supportsConversion(value.getClass())) {
      sdtMap.putStream(key,
          typeConverter.mandatoryConvertTo(SDTStream.class, exchange, value));
    } else if (value instanceof BigDecimal) {
      // BigDecimal is stored as a double, so digits beyond double precision are rounded.
      sdtMap.putDouble(key, ((BigDecimal) value).doubleValue());
    } else {
      sdtMap.putObject(key, value);
    }
  }

  private static void writeAndConvertIntoSDTStream(Object value, SDTStream sdtStream,
      Exchange exchange) throws NoTypeConversionAvailableException {
    TypeConverter typeConverter = exchange.getContext().getTypeConverter();
    // Checks run in the same order as in the map writer, so map-like values win over stream-like
    // ones.
    if (SDTType.SDT_MAP.supportsConversion(value.getClass())) {
      sdtStream.writeMap(typeConverter.mandatoryConvertTo(SDTMap.class, exchange, value));
    } else if (SDTType.SDT_STREAM.supportsConversion(value.getClass())) {
      sdtStream.writeStream(typeConverter.mandatoryConvertTo(SDTStream.class, exchange, value));
    } else if (value instanceof BigDecimal) {
      sdtStream.writeDouble(((BigDecimal) value).doubleValue());
    } else {
      sdtStream.writeObject(value);
    }
  }
}
