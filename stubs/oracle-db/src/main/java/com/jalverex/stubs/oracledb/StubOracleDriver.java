/*
 * Stand-in for the Oracle thin JDBC driver (oracle.jdbc.OracleDriver) in front of an Oracle Database:
 * it hands out connections to an in-memory database (StubDatabase) instead of opening a network session.
 * URLs: jdbc:stub-oracle:<name> always; jdbc:oracle:thin:[user/password]@<name> too for the instance
 * that register() adds to DriverManager (call it before the real driver is loaded, so it is asked first).
 * Connections of one <name> share one database and report themselves as thin-driver connections
 * (getURL "jdbc:oracle:thin:@<name>").
 */
package com.jalverex.stubs.oracledb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class StubOracleDriver implements Driver
{
  public static final String STUB_PREFIX = "jdbc:stub-oracle:";
  public static final String THIN_PREFIX = "jdbc:oracle:thin:";

  private static volatile StubOracleDriver registered;

  // A driver that the service loader finds registers itself, as JDBC asks, so DriverManager serves its URLs.
  static
  {
    try
    {
      DriverManager.registerDriver(new StubOracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Whether jdbc:oracle:thin: URLs are served too (not by the instance the service loader makes). */
  private final boolean thin;

  public StubOracleDriver()
  {
    this(false);
  }

  StubOracleDriver(boolean thin)
  {
    this.thin = thin;
  }

  /** Registers this driver with DriverManager (once); call it before the real driver is loaded. */
  public static synchronized StubOracleDriver register() throws SQLException
  {
    if (registered == null)
    {
      registered = new StubOracleDriver(true);
      DriverManager.registerDriver(registered);
    }
    return registered;
  }

  @Override
  public boolean acceptsURL(String url)
  {
    return url != null && (url.startsWith(STUB_PREFIX) || (thin && url.startsWith(THIN_PREFIX)));
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String rest = url.startsWith(STUB_PREFIX) ? url.substring(STUB_PREFIX.length())
                                              : url.substring(THIN_PREFIX.length());
    // The password is never read, so any password is accepted; the real driver has the server
    // check it.
    String user = info == null ? null : info.getProperty("user");
    int at = rest.indexOf('@');
    if (at >= 0)
    {
      String credentials = rest.substring(0, at);
      rest = rest.substring(at + 1);
      int slash = credentials.indexOf('/');
      if (user == null && credentials.length() > 0)
        user = slash < 0 ? credentials : credentials.substring(0, slash);
    }
    if (user == null || user.isEmpty())
      throw StubDatabase.error(1017, "invalid username/password; logon denied");
    user = user.toUpperCase();
    return StubConnection.open(StubDatabase.named(rest, user), user, THIN_PREFIX + "@" + rest);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion()
  {
    // A fixed major version, whatever the installed driver's release is.
    return 23;
  }

  @Override
  public int getMinorVersion()
  {
    return 0;
  }

  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
