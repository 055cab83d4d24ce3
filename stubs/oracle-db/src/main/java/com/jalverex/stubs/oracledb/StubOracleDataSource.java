/*
 * Stand-in for an Oracle DataSource (oracle.jdbc.pool.OracleDataSource) in front of an Oracle Database:
 * connections come from StubOracleDriver, i.e. from the in-memory database the URL names
 * (jdbc:stub-oracle:<name> or jdbc:oracle:thin:@<name>). Settable by name (url, user/username,
 * password), so Spring's spring.datasource.type can build it.
 */
package com.jalverex.stubs.oracledb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class StubOracleDataSource implements DataSource
{
  private final StubOracleDriver driver = new StubOracleDriver(true);
  private String url;
  private String user;
  private String password;
  private int loginTimeout;

  public StubOracleDataSource()
  {
  }

  public StubOracleDataSource(String url, String user, String password)
  {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public void setURL(String url)
  {
    this.url = url;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setUsername(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    return getConnection(user, password);
  }

  @Override
  public Connection getConnection(String username, String pass) throws SQLException
  {
    if (url == null || !driver.acceptsURL(url))
      throw StubDatabase.error(17067, "Invalid Oracle URL specified: " + url);
    Properties info = new Properties();
    if (username != null)
      info.setProperty("user", username);
    if (pass != null)
      info.setProperty("password", pass);
    return driver.connect(url, info);
  }

  @Override
  public PrintWriter getLogWriter()
  {
    return null;
  }

  /**
   * The writer passed in is ignored and getLogWriter gives null, unlike OracleDataSource, which
   * keeps the log writer it is given.
   */
  @Override
  public void setLogWriter(PrintWriter out)
  {
  }

  /**
   * The timeout is only stored: getConnection never passes it to the driver, so a login here
   * cannot time out, unlike OracleDataSource.
   */
  @Override
  public void setLoginTimeout(int seconds)
  {
    loginTimeout = seconds;
  }

  @Override
  public int getLoginTimeout()
  {
    return loginTimeout;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("not a wrapper for " + iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
