package com.jalverex.connector.sapis.outbound;

/**
 * Delivery modes an outgoing message can be published with, and the JCSMP mode each maps to.
 */
public enum DeliveryMode {
  /**
   * Only PERSISTENT publishes wait for the broker's acknowledgement; DIRECT ones complete as soon
   * as they are sent.
   */
  DIRECT(com.solacesystems.jcsmp.DeliveryMode.DIRECT),
  PERSISTENT(com.solacesystems.jcsmp.DeliveryMode.PERSISTENT);

  private final com.solacesystems.jcsmp.DeliveryMode jcsmpDeliveryMode;

  DeliveryMode(com.solacesystems.jcsmp.DeliveryMode jcsmpDeliveryMode) {
    this.jcsmpDeliveryMode = jcsmpDeliveryMode;
  }

  public com.solacesystems.jcsmp.DeliveryMode getJcsmpDeliveryMode() {
    return jcsmpDeliveryMode;
  }
}
