package oracle.jakarta.jms;

import java.io.Serializable;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * An interface for creating XAResources that are exposed
 * by other data servers.
 *
 */

public interface AQjmsXAResourceFactory extends Serializable
{
  /**
   * Create the XAResource to be used by the given session.
   *
   */

  public XAResource createXAResource(AQjmsSession sess) throws XAException;
}
