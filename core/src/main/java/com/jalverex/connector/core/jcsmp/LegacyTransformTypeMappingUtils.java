package com.jalverex.connector.core.jcsmp;

import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.SDTException;
import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The legacy transform's payload mapping between Java types and the broker's structured data
 * types: Map and SDTMap, Collection and SDTStream, at any depth; every other value stays as it is.
 */
public final class LegacyTransformTypeMappingUtils {

  private LegacyTransformTypeMappingUtils() {
  }

  /**
   * A Map becomes an SDTMap and a Collection an SDTStream (BigDecimal values become doubles);
   * other values are returned as they are.
   *
   * @throws IllegalArgumentException when a value has no structured data type
   */
  public static Object mapToSolace(Object value) {
    try {
      if (value instanceof Map<?, ?> map) {
        SDTMap sdtMap = JCSMPFactory.onlyInstance().createMap();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
          // Keys become text, so 1 and "1" land on the same entry, and a null key becomes "null".
          String key = String.valueOf(entry.getKey());
          Object mapped = mapToSolace(entry.getValue());
          if (mapped instanceof SDTMap nestedMap) {
            sdtMap.putMap(key, nestedMap);
          } else if (mapped instanceof SDTStream nestedStream) {
            sdtMap.putStream(key, nestedStream);
          } else if (mapped instanceof BigDecimal decimal) {
            sdtMap.putDouble(key, decimal.doubleValue());
          } else {
            // A type putObject cannot store raises SDTException, which is rethrown as
            // IllegalArgumentException below.
            sdtMap.putObject(key, mapped);
          }
        }
        return sdtMap;
      }
      if (value instanceof Collection<?> collection) {
        SDTStream sdtStream = JCSMPFactory.onlyInstance().createStream();
        for (Object element : collection) {
          Object mapped = mapToSolace(element);
          if (mapped instanceof SDTMap nestedMap) {
            sdtStream.writeMap(nestedMap);
          } else if (mapped instanceof SDTStream nestedStream) {
            sdtStream.writeStream(nestedStream);
          } else if (mapped instanceof BigDecimal decimal) {
            sdtStream.writeDouble(decimal.doubleValue());
          } else {
            sdtStream.writeObject(mapped);
          }
        }
        return sdtStream;
      }
      // Only nested BigDecimals become doubles; a top-level one is returned unchanged.
      return value;
    } catch (SDTException e) {
      throw new IllegalArgumentException("Cannot map value to a structured data type", e);
    }
  }

  /**
   * An SDTMap becomes a Map and an SDTStream a List, at any depth; other values are returned as
   * they are. A stream is rewound after it is read.
   */
  public static Object mapFromSolace(Object value) {
    try {
      if (value instanceof SDTMap sdtMap) {
        // HashMap does not keep the SDTMap's key order.
        Map<String, Object> map = new HashMap<>();
        for (String key : sdtMap.keySet()) {
          map.put(key, mapFromSolace(sdtMap.get(key)));
        }
        return map;
      }
      if (value instanceof SDTStream sdtStream) {
        try {
          List<Object> list = new ArrayList<>();
          // Reading starts at the stream's current position, so an already partly read stream
          // yields only the remaining elements.
          while (sdtStream.hasRemaining()) {
            list.add(mapFromSolace(sdtStream.read()));
          }
          return list;
        } finally {
          // Rewound even when reading fails, so later readers start from the first element.
          sdtStream.rewind();
        }
      }
      return value;
    } catch (SDTException e) {
      throw new IllegalArgumentException("Cannot read structured data", e);
    }
  }
}
