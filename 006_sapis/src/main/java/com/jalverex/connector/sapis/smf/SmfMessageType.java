/*
 * Names the kinds of SMF message payload, with Unknown as a catch-all.
 */
package com.jalverex.connector.sapis.smf;

public enum SmfMessageType {
  Text, Bytes, SDTMap, SDTStream, XmlContent, Unknown
}
