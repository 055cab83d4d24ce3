/*
 * Lazily opens one server-side default JDBC connection and keeps one shared CLOB and one shared
 * BLOB on it, each emptied before reuse; clean frees both and drops them.
 */
package oracle.jakarta.jms.plsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;

class ResourceMgr {

  private static OracleClob shareClob = null;

  private static OracleBlob shareBlob = null;

  private static Connection db_conn = null;

  static Connection getConnection() throws SQLException {
    // Opened on the first call and cached for every later call.
    if (db_conn == null)
      db_conn = DriverManager
          .getConnection("jdbc:default:connection:");
    return db_conn;
  }

  static OracleClob getSharedClob() throws SQLException {
    if (shareClob == null) {
      shareClob = (OracleClob) getConnection()
          .createClob();
    } else {
      // Reuse hands back an emptied LOB, so a caller never sees earlier contents.
      shareClob.truncate(0);
    }
    return shareClob;
  }

  static OracleBlob getSharedBlob() throws SQLException {
    if (shareBlob == null) {
      shareBlob = (OracleBlob) getConnection()
          .createBlob();
    } else {
      shareBlob.truncate(0);
    }
    return shareBlob;
  }

  /**
   * Both LOBs are freed and nulled even if one free fails; if both fail, the BLOB's exception is
   * the one thrown.
   */
  static void clean() throws SQLException {
    SQLException sqe = null;
    if (shareClob != null) {
      try {
        shareClob.free();
      } catch (SQLException sqe1) {
        sqe = sqe1;
      } finally {
        shareClob = null;
      }
    }
    if (shareBlob != null) {
      try {
        shareBlob.free();
      } catch (SQLException sqe2) {
        sqe = sqe2;
      } finally {
        shareBlob = null;
      }
    }
    if (sqe != null)
      throw sqe;
  }
}
