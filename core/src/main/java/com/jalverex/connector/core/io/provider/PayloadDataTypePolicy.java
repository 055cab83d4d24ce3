package com.jalverex.connector.core.io.provider;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.lang.Nullable;

/**
 * Which payloads a producer binding takes as they are; every other payload is narrowed by the
 * workflow to one target type before it is sent.
 */
public final class PayloadDataTypePolicy {

  @Nullable
  private final PayloadDataType target;
  private final Set<PayloadDataType> kept;

  private PayloadDataTypePolicy(@Nullable PayloadDataType target, Set<PayloadDataType> kept) {
    this.target = target;
    this.kept = kept;
  }

  /**
   * A null target makes every payload kept, the same as keepAll().
   */
  public static Builder narrowAllTo(PayloadDataType target) {
    return new Builder(target);
  }

  /**
   * Takes every payload as it is.
   */
  public static PayloadDataTypePolicy keepAll() {
    return new PayloadDataTypePolicy(null, EnumSet.allOf(PayloadDataType.class));
  }

  /**
   * The type to narrow a payload of the given type to (null for a payload that is neither a string
   * nor binary), or null when it is kept.
   */
  @Nullable
  public PayloadDataType narrow(@Nullable PayloadDataType payloadDataType) {
    // With narrowAllTo(STRING).keep(BINARY): STRING and BINARY give null, and a payload of another
    // type gives STRING. Without keep(BINARY), BINARY gives STRING.
    if (target == null || payloadDataType == target
        || (payloadDataType != null && kept.contains(payloadDataType))) {
      return null;
    }
    return target;
  }

  public static final class Builder {

    private final PayloadDataType target;
    private final Set<PayloadDataType> kept = EnumSet.noneOf(PayloadDataType.class);

    private Builder(PayloadDataType target) {
      this.target = target;
    }

    /**
     * EnumSet rejects null, so keep(null) throws NullPointerException.
     */
    public Builder keep(PayloadDataType payloadDataType) {
      kept.add(payloadDataType);
      return this;
    }

    public PayloadDataTypePolicy build() {
      // The copy isolates the built policy from later keep() calls, and copying an EnumSet works
      // even when it is empty.
      return new PayloadDataTypePolicy(target, EnumSet.copyOf(kept));
    }
  }
}
