/*
 * Exposes the shared AQjmsOracleDebug trace level for management; reads and writes go straight to
 * that global setting.
 */
package oracle.jakarta.jms;

public class AQjmsEnableDebug implements AQjmsEnableDebugMBean
{
  private int level = 0;

  public AQjmsEnableDebug() {
     level = AQjmsOracleDebug.getTraceLevel();
  }

  public void setTraceLevel(int level)
  {
    this.level = level;
    AQjmsOracleDebug.setTraceLevel(level);
  }

  public int getTraceLevel()
  {
    return AQjmsOracleDebug.getTraceLevel();
  }

}
