package oracle.jakarta.AQ;

import java.math.BigDecimal;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * Java form of SYS.AQ$_AGENT (NAME, ADDRESS, PROTOCOL), put into connection type maps so the
 * driver reads and binds agents, recipient lists and subscriber lists as this class.
 */
public class AQOracleAgent implements SQLData
{
  public String name;
  public String address;
  public int protocol;

  /**
   * SQLData classes need a public no-argument constructor so the driver can create them from the
   * type map.
   */
  public AQOracleAgent()
  {
  }

  public AQOracleAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getSQLTypeName() throws SQLException
  {
    return "SYS.AQ$_AGENT";
  }

  public void readSQL(SQLInput stream, String typeName) throws SQLException
  {
    name = stream.readString();
    address = stream.readString();
    // A NULL protocol becomes 0. intValue drops any fraction.
    BigDecimal p = stream.readBigDecimal();
    protocol = (p == null) ? 0 : p.intValue();
  }

  public void writeSQL(SQLOutput stream) throws SQLException
  {
    // Attributes are written in the order readSQL reads them: NAME, ADDRESS, PROTOCOL.
    stream.writeString(name);
    stream.writeString(address);
    stream.writeBigDecimal(BigDecimal.valueOf(protocol));
  }
}
