/*
 * Stand-in for the connection object the thin driver hands to applications: the driver's own logical
 * connection class (so code that expects oracle.jdbc.driver.OracleConnection, such as the JPublisher
 * runtime, accepts it), delegating to the in-memory session StubConnection. Closing it ends the session.
 */
package com.jalverex.stubs.oracledb;

import java.sql.SQLException;

import oracle.jdbc.driver.LogicalConnection;

final class StubLogicalConnection extends LogicalConnection
{
  private final oracle.jdbc.internal.OracleConnection session;

  StubLogicalConnection(oracle.jdbc.internal.OracleConnection session) throws SQLException
  {
    super(null, session, session.getAutoCommit());
    this.session = session;
  }

  @Override
  public void close() throws SQLException
  {
    session.close();
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return session.isClosed();
  }
}
