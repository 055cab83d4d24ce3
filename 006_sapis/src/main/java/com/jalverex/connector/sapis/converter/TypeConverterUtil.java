/*
 * Wraps Camel's mandatory type conversion with a special path for enum targets: converters
 * registered for the source class, or for its primitive form, are tried first, and the context's
 * general converter is used after that.
 */
package com.jalverex.connector.sapis.converter;

import java.util.Optional;

import org.apache.camel.Exchange;
import org.apache.camel.NoTypeConversionAvailableException;
import org.apache.camel.TypeConversionException;
import org.apache.camel.TypeConverter;
import org.apache.commons.lang3.ClassUtils;

public class TypeConverterUtil {
  public static <V> V mandatoryConvertTo(Class<V> toType, Object fromValue, Exchange exchange)
      throws NoTypeConversionAvailableException {
    TypeConverter typeConverter = exchange.getContext().getTypeConverter();
    // For enum targets, look up a converter directly in the registry, also trying the
    // primitive form of the source type, before falling back to the general converter.
    if (toType.isEnum()) {
      // fromValue must be non-null here, since getClass is called on it.
      Class<?> fromType = fromValue.getClass();
      // Example: Integer to User_Cos finds no Integer converter but finds the one registered for
      // int. A null registry or no match falls back to the general converter.
      return Optional.ofNullable(exchange.getContext().getTypeConverterRegistry())
          .map(tcr ->
              Optional.<TypeConverter>ofNullable(tcr.lookup(toType, fromType))
                  .orElseGet(() ->
                      Optional.ofNullable(ClassUtils.wrapperToPrimitive(fromType))
                          .filter(c -> c != fromType)
                          .map(primitiveFromType -> tcr.lookup(toType, primitiveFromType))
                          .orElse(null)))
          .map(tc -> tc.convertTo(toType, exchange, fromValue))
          .orElseGet(() -> {
            try {
              return typeConverter.mandatoryConvertTo(toType, exchange, fromValue);
            } catch (NoTypeConversionAvailableException e) {
              // Rethrown unchecked because the lambda cannot throw the checked exception.
              throw new TypeConversionException(fromValue, toType, e);
            }
          });
    } else {
      return typeConverter.mandatoryConvertTo(toType, exchange, fromValue);
    }
  }
}
