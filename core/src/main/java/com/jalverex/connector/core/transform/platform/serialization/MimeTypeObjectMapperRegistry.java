package com.jalverex.connector.core.transform.platform.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.util.MimeType;
import org.springframework.util.MimeTypeUtils;

/**
 * Hands out the object mapper that writes payloads of a given MIME type.
 */
public class MimeTypeObjectMapperRegistry {

  private final ObjectMapper jsonObjectMapper;

  public MimeTypeObjectMapperRegistry(ObjectMapper jsonObjectMapper) {
    this.jsonObjectMapper = jsonObjectMapper;
  }

  /**
   * @throws IllegalArgumentException for a MIME type no mapper writes
   */
  public ObjectMapper getTargetObjectMapper(MimeType mimeType) {
    if (MimeTypeUtils.APPLICATION_JSON.isCompatibleWith(mimeType)
        || (mimeType.getSubtype() != null && mimeType.getSubtype().endsWith("+json"))) {
      return jsonObjectMapper;
    }
    throw new IllegalArgumentException("No object mapper for MIME type " + mimeType);
  }
}
