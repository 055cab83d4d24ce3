/*
 * Exposes the AQ signature type under the JMS package, adding no members.
 */
package oracle.jakarta.jms;

import oracle.jakarta.AQ.AQSignature;

public class AQjmsSignature extends AQSignature
{
}
