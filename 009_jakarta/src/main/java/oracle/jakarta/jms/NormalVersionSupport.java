/*
 * Accepts every version greater than or equal to one starting version.
 */
package oracle.jakarta.jms;

class NormalVersionSupport implements VersionSupport{
  short startingVersion;
  
  NormalVersionSupport(int sver) {
    // The int is narrowed to short, so 40000 wraps to -25536.
    startingVersion = (short) sver;
  }
  
  public boolean support(short version) {
    return (version >= startingVersion);
  }
}
