/*
 * Standard MBean interface that exposes TraceLevel as a read-write attribute.
 */
package oracle.jakarta.jms;

public interface AQjmsEnableDebugMBean
{
   public int getTraceLevel();
   public void setTraceLevel(int level);
}
