package com.jalverex.connector.sapis.outbound;

import com.jalverex.connector.sapis.smf.SmfMessageType;

/**
 * Message type of an outgoing message: AUTOMATIC picks it from the body, the others force it.
 */
public enum MessageType {
  /**
   * AUTOMATIC has no SMF type, so callers must handle null.
   */
  AUTOMATIC(null),
  TEXT(SmfMessageType.Text),
  BINARY(SmfMessageType.Bytes),
  MAP(SmfMessageType.SDTMap),
  STREAM(SmfMessageType.SDTStream),
  XML_CONTENT(SmfMessageType.XmlContent);

  private final SmfMessageType smfMessageType;

  MessageType(SmfMessageType smfMessageType) {
    this.smfMessageType = smfMessageType;
  }

  public SmfMessageType getSmfMessageType() {
    return smfMessageType;
  }
}
