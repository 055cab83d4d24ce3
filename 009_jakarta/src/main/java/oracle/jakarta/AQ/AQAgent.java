package oracle.jakarta.AQ;

/**
 * A producer or consumer of queue messages: name, address (a queue, or queue@dblink) and
 * protocol, as in SYS.AQ$_AGENT.
 */
public class AQAgent
{
  /**
   * Set only by the constructor, with no setters, so an agent never changes once built.
   */
  private String name;
  private String address;
  private int protocol;

  public AQAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getName()
  {
    return name;
  }

  public String getAddress()
  {
    return address;
  }

  public int getProtocol()
  {
    return protocol;
  }

  public String toString()
  {
    return "[AQAgent] name: " + name + " address: " + address + " protocol: " + protocol;
  }
}
