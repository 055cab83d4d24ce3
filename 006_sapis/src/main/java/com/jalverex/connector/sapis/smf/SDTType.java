/*
 * Classifies the Java types that can be turned into an SDT map or SDT stream, pairing each kind
 * with its accepted classes and the one type its values are coerced to. The constructor rejects a
 * coerced type outside its accepted set, so a bad constant fails as soon as the enum loads.
 */
package com.jalverex.connector.sapis.smf;

import com.solacesystems.jcsmp.SDTMap;
import com.solacesystems.jcsmp.SDTStream;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum SDTType {
  SDT_MAP(Arrays.asList(SDTMap.class, Map.class), Map.class),
  SDT_STREAM(Arrays.asList(SDTStream.class, Collection.class, Stream.class), Collection.class);

  private final Set<Class<?>> supportedConversionTypes;
  private final Class<?> coercedType;

  SDTType(Collection<Class<?>> supportedConversionTypes, Class<?> coercedType) {
    this.supportedConversionTypes = new HashSet<>(supportedConversionTypes);
    this.coercedType = coercedType;
    if (coercedType != null && !supportedConversionTypes.contains(coercedType)) {
      throw new IllegalArgumentException(
          String.format("CoercedType=%s must be a supported conversion type [%s]", coercedType,
              supportedConversionTypes.stream().map(Class::getSimpleName)
                  .collect(Collectors.joining(","))));
    }
  }

  /**
   * Matches through isAssignableFrom, so subtypes count: HashMap passes for SDT_MAP and ArrayList
   * for SDT_STREAM, while a null class always gives false.
   */
  public boolean supportsConversion(Class<?> clazz) {
    if (clazz == null) {
      return false;
    }
    for (Class<?> supportedClass : supportedConversionTypes) {
      if (supportedClass.isAssignableFrom(clazz)) {
        return true;
      }
    }
    return false;
  }

  public Class<?> getCoercedType() {
    return coercedType;
  }
}
