/*
 * Predicate deciding whether a given short version number is supported.
 */
package oracle.jakarta.jms;

public interface VersionSupport {
  public boolean support(short version);
}
