package oracle.jakarta.jms;

/**
 *  Oracle specific class to specify a transformation
 *  with a source type and a destination type
 */
public class AQjmsTransformation
{

  /**
   * Both types are stored exactly as given. Null is accepted and shows as "null" in toString.
   */
  private String m_sourceType;
  private String m_destType;

  /**
   * create this wrapper specifying source type and dest type
   */
  public AQjmsTransformation(String sourceType, String destType)
  {
    m_sourceType = sourceType;
    m_destType = destType;
  }

  public String getSourceType()
  {
    return m_sourceType;
  }

  public String getDestType()
  {
    return m_destType;
  }

  public String toString()
  {
    return "transformation(sourceType:" + m_sourceType + ", destType:" +
           m_destType + ")";
  }
}
