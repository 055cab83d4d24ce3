package oracle.jakarta.jms;

/**
 * Interoperability between this client and the database release it talks to. Versions are the
 * driver's version numbers (8200 for 8.2, 10200 for 10.2, 23000 for 23).
 *
 * It also fixes the bind positions of the PL/SQL enqueue statements that AQjmsSession prepares
 * (getEnqueueStmt, getAdtStmt, getAdtNoRecplStmt): their placeholders follow ENQ_PARAMS, leaving
 * out the parameters a statement type does not have or the database release does not know.
 */
class AQjmsInterOp
{
  static final int JMS_ENQ_STMT = 1;         // JMS message body
  static final int ADT_ENQ_STMT = 2;         // ADT payload with recipients
  static final int ADT_NORECPL_ENQ_STMT = 3; // ADT payload without recipients

  /**
   * Each entry: parameter name, the statement types that have it (bit 1 << type), and the first
   * database version that knows it.
   */
  static final Object[][] ENQ_PARAMS = {
    {"queue_name",         14,    0},
    {"sender_name",        14,    0},
    {"sender_addr",        14,    0},
    {"sender_protocol",    14,    0},
    {"original_msgid",     14,    0},
    {"correlation",        14,    0},
    {"visibility",         14,    0},
    {"priority",           14,    0},
    {"delay",              14,    0},
    {"expiration",         14,    0},
    {"sequence_deviation", 14,    0},
    {"relative_msgid",     14,    0},
    {"exception_queue",    14,    0},
    {"payload_type",       14,    0},
    {"recipients",          6,    0},
    {"object_user_data",   12,    0},
    {"jms_message",         2,    0},
    {"msgid",              14,    0},
    {"signature",          14, 8200},
    {"transformation",     14, 9200},
    {"gen_payload",         2, 9200},
    {"create_new_lob",      2, 10200},
    {"delivery_mode",      14, 10200},
  };

  static boolean is82compatible(short version)
  {
    return version >= 8200;
  }

  /**
   * The generic JMS message type (SYS.AQ$_JMS_MESSAGE) exists from 9.2 on.
   */
  static boolean hasGenMsgSupport(short version)
  {
    return version >= 9200;
  }

  /**
   * Returns the 1-based bind position of param in an enqueue statement of stmtType on a database
   * of version dbver, or -1 if that statement has no such parameter.
   */
  static int getEnqueueStmtIndex(short dbver, int stmtType, String param)
  {
    int index = 0;
    // The order of ENQ_PARAMS is the placeholder order, so an entry inserted in the middle shifts
    // every later position. Skipped entries do not count. For example, msgid is 17 in JMS_ENQ_STMT
    // (14 common parameters, then recipients and jms_message) and 16 in ADT_NORECPL_ENQ_STMT (14
    // common parameters, then object_user_data).
    for (Object[] p : ENQ_PARAMS)
    {
      // Type t has a parameter when bit (1 << t) is set. So 14 covers all three types, 6 covers
      // types 1 and 2, 12 covers types 2 and 3, and 2 covers type 1 only.
      if ((((Integer)p[1]) & (1 << stmtType)) == 0 || dbver < (Integer)p[2])
        continue;
      index++;
      if (p[0].equals(param))
        return index;
    }
    return -1;
  }
}
