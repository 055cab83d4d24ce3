/*
 * Version check that defers entirely to AQjmsInterOp.hasGenMsgSupport.
 */
package oracle.jakarta.jms;

class GenMsgSupport implements VersionSupport {
  public boolean support(short version) {
    return AQjmsInterOp.hasGenMsgSupport(version);
  }
}
