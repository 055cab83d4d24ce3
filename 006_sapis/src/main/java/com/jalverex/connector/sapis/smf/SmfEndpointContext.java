package com.jalverex.connector.sapis.smf;

import java.util.HashSet;
import java.util.Set;

/**
 * Caches the SMF message headers that were found to be unsupported when coming from SMF.
 */
public class SmfEndpointContext {
  /**
   * Each header is recorded once; the add result tells the caller whether it was newly found.
   */
  private final Set<SmfMessageHeader> unsupportedHeadersFromSmf = new HashSet<>();

  public boolean cacheUnsupportedHeaderFromSmf(SmfMessageHeader header) {
    return unsupportedHeadersFromSmf.add(header);
  }

  /**
   * Returns the live set, so callers see later additions and can modify it.
   */
  public Set<SmfMessageHeader> getUnsupportedHeadersFromSmf() {
    return unsupportedHeadersFromSmf;
  }
}
