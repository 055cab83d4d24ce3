/*
 * Static helpers for the JMS layer over Oracle Advanced Queuing. They cover privileged system
 * property reads, selector and topic comparison, process-wide ID generation, timeout conversion,
 * JNDI lookup, mapping checked exceptions to runtime ones, and JDBC work on message bodies. On
 * send, populateTextContainer or populateBytesContainer fills a message container and picks inline
 * storage, a temporary LOB, an empty LOB locator, or a deferred write; when writeLobFlag comes
 * back true the caller follows the enqueue with writeClob or writeBlob, keyed by msgid. Those
 * writers call checkMigration when their UPDATE does not touch exactly one row, and retry against
 * the migration target. On receive, getTextData and getBytesData rebuild the body and check its
 * recorded length.
 */
package oracle.jakarta.jms;

import jakarta.jms.Connection;
import jakarta.jms.IllegalStateRuntimeException;
import jakarta.jms.InvalidClientIDException;
import jakarta.jms.InvalidClientIDRuntimeException;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.InvalidDestinationRuntimeException;
import jakarta.jms.InvalidSelectorException;
import jakarta.jms.InvalidSelectorRuntimeException;
import jakarta.jms.JMSException;
import jakarta.jms.JMSRuntimeException;
import jakarta.jms.JMSSecurityException;
import jakarta.jms.JMSSecurityRuntimeException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageFormatException;
import jakarta.jms.MessageFormatRuntimeException;
import jakarta.jms.MessageNotWriteableException;
import jakarta.jms.MessageNotWriteableRuntimeException;
import jakarta.jms.MessageProducer;
import jakarta.jms.ResourceAllocationException;
import jakarta.jms.ResourceAllocationRuntimeException;
import jakarta.jms.Session;
import jakarta.jms.TransactionInProgressException;
import jakarta.jms.TransactionInProgressRuntimeException;
import jakarta.jms.TransactionRolledBackException;
import jakarta.jms.TransactionRolledBackRuntimeException;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.rmi.server.UID;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/*
Define various small useful things needed by other classes.

This class is used only inside AQ, application should not use
this class.
 */

class AQjmsUtil
{  
  // Java wait used when AQ wait is none
  static final int JAVA_WAIT_NONE = 1000;
  // Java wait = 0 is wait forever
  static final int JAVA_WAIT_FOREVER = 0;

  /**
   * Get system property.
   */
  static String getSystemProperty(String key)
  {
    // need to use a local copy of the parm because the private def of
    // 'run' does not have access to the parm of the enclosing method
    final String fkey = key;  
    
    // Get system property
    String value = (String)AccessController.doPrivileged
      ( new PrivilegedAction()
        { public Object run()
          {
            // Runs inside doPrivileged so that, under a security manager, the permission check
            // stops at this code's protection domain instead of requiring every caller on the
            // stack to hold the property permission; yields null when the key is unset.
            return System.getProperty(fkey);
          }
        }
      );
    
    return value;
  }

  /**
   * Get system property.
   */
  static String getSystemProperty(String key, String def)
  {
    // need to use a local copy of the parm because the private def of
    // 'run' does not have access to the parm of the enclosing method
    final String fkey = key;  
    final String fdef = def;  
    
    // Get system property
    String value = (String)AccessController.doPrivileged
      ( new PrivilegedAction()
        { public Object run()
          {
            // Same privileged read, but System.getProperty returns def instead of null when the
            // key is unset, so the result is null only if def is null.
            return System.getProperty(fkey, fdef);
          }
        }
      );
    
    return value;
  }

  /*
   * trimmed compare for selectors
   */
  static boolean selectorEquals(String selector1, String selector2)
  {
    // Null is treated as the empty selector, so null, "" and "   " all compare equal; e.g. (null,
    // "  ") becomes ("", "") and returns true.
    if (selector1 == null) selector1 = "";
    if (selector2 == null) selector2 = "";

    // Only leading and trailing whitespace is ignored: " a = 1 " equals "a = 1", but "a=1" and "a
    // = 1" still differ and comparison stays case-sensitive.
    selector1 = selector1.trim();
    selector2 = selector2.trim();

    return selector1.equals(selector2);
  }

  /**
   * Return true if topic1 and topic2
   * 1. have the same name and
   * 2. belong to the same owner
   */
  static boolean topicEquals(AQjmsDestination topic1,
                      AQjmsDestination topic2) throws JMSException
  {
    // Both owner and name must match, each compared case-insensitively with null taken as empty,
    // so owner null and owner "" count as the same owner.
    boolean topicOwnerEquals = stringEqualsNoCase(topic1.getTopicOwner(),topic2.getTopicOwner());
    boolean topicNameEquals = stringEqualsNoCase(topic1.getTopicName(),topic2.getTopicName());
    return topicOwnerEquals && topicNameEquals;
  }

  static boolean stringEqualsNoCase(String s1, String s2)
  {
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";

    // equalsIgnoreCase after mapping null to "" means (null, "") is true and (null, "x") is false.
    return s1.equalsIgnoreCase(s2);
  }


  // 1 . host name
  // 2. unique id
  private static String getHostTimePrefix()
  {
    // Fallback host kept when name resolution fails, so the prefix is never built from null.
    String host = "localhost";
    String uid = (new UID()).toString();
    try
    {
      // Any Throwable from the lookup, not only UnknownHostException, is traced and swallowed; the
      // prefix then starts with "localhost" and relies on the UID part for uniqueness.
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (Throwable ex)
    {
      AQjmsOracleDebug.trace(1,
                             "AQjmsUtil.getHostTimePrefix", "");
    }
    // Prefix shape is host + "." + uid, e.g. "myhost.<uid text>"; newID appends a further "." and
    // counter.
    return host + "." + uid;
  }
  /**
   * Computed once during class initialization, so every ID produced by this class in one JVM
   * shares the same host and UID prefix.
   */
  private static final String s_pfx = getHostTimePrefix();
  /**
   * Counter shared by all callers; it is read and incremented only inside the synchronized newID,
   * which makes each value distinct within the JVM.
   */
  private static long s_cnt = 0;

  // ID that is probably unique and is definitely not null.
  // Precondition: Clock must not set back while VM running.
  static synchronized String newID()
  {
    // Pre-increment means the first ID ends in ".1", the second in ".2", and so on; holding the
    // class lock makes the increment and the string build atomic together.
    return (s_pfx + "." + (++s_cnt));
  }

  // newID with embedded prefix
  static String newID(String pfx)
  {
    // Adds a fixed tag and the caller's prefix in front, e.g. newID("X") gives
    // "OJMS.X.<host>.<uid>.<n>"; uniqueness comes from the synchronized one-argument newID.
    return ("OJMS." + pfx + "." + newID());
  }

  // convenience for Thread.sleep and Object.wait, interrupts are only traced
  static void sleep(long ms)
  {
    try
    {
      // An interrupt ends the sleep early and is only traced. The interrupted status, cleared by
      // the throw, is not restored, so callers cannot detect the interrupt afterwards.
      Thread.sleep(ms);
    }
    catch (InterruptedException ex)
    {
      AQjmsOracleDebug.trace(5,
                             "WARN: AQjmsUtil.sleep", "interrupted");
    }
  }

  static void wait(Object o, long ms)
  {
    try
    {
      // The caller must already hold o's monitor, otherwise Object.wait throws
      // IllegalMonitorStateException; ms of 0 waits until notified, matching JAVA_WAIT_FOREVER.
      o.wait(ms);
    }
    catch (InterruptedException ex)
    {
      AQjmsOracleDebug.trace(5,
			     "WARN: AQjmsUtil.wait", "interrupted");
    }
  }

  static AQjmsObject get(Iterator iter)
  {
    // Advances the iterator by one. Elements must be WeakReference objects whose referents are
    // AQjmsObject, and the result is null once the referent has been garbage collected.
    return (AQjmsObject)((WeakReference)iter.next()).get();
  }

  // Remove GC'd or closed items from weak set.
  // Precondition: Runs on user thread only.
  // Postcondition: Set contains only open objects.
  static void sync(Collection s)
  {
    if (s == null) return;

    // Locks on the collection object itself, so any other code that iterates or changes the same
    // set needs that same monitor to avoid ConcurrentModificationException.
    synchronized(s)
    {
      Iterator iter = s.iterator();
      while(iter.hasNext())
      {
	AQjmsObject c = get(iter);
	// A null referent means the object was collected. A non-null one that reports closed is also
	// dropped; iter.remove is the only removal that is legal during this loop.
	if (c == null || !c.isOpen()) iter.remove();
      }
    }
  }
  

  // 1.1 throwIllegalStateException(id) for closed object with o.id
  static void throwClosed(AQjmsObject o) throws JMSException
  {
    throwClosed(o, "");
  }

  // 1.1 throwIllegalStateException(id) for closed object with o.id
  static void throwClosed(AQjmsObject o, String str) throws JMSException
  {
    // Error code depends on which JMS interface the object implements, tested in this order; an
    // object that is none of the four gets the last code.
    int errcode;

    // precondition: every AQjmsObject instance is one of
    // Connection Session Producer Consumer
    if (o instanceof Connection)
    {
        errcode = 114;
    }
    else if (o instanceof Session)
    {
        errcode = 131;
    }
    else if (o instanceof MessageProducer)
    {
        errcode = 138;
    }
    else if (o instanceof MessageConsumer)
    {
        errcode = 115;
    }
    else
    {
        errcode = 122;
    }
    // Message is str + ":" + id, so the one-argument overload yields ":<id>" because it passes an
    // empty str.
    AQjmsError.throwIllegalStateEx(errcode, str + ":" + o.getID());
  }


  //-----------------------------------------------------------------------

  /*
    This method takes a JMS Exception, and wraps this in the corresponding runtime exception.
  */
  static JMSRuntimeException convertToRuntimeException(JMSException e)
  {
    // Each checked subtype maps to its runtime counterpart, carrying the same message and error
    // code and the original exception as cause, so callers of the simplified API still see the
    // specific failure type.
    if (e instanceof jakarta.jms.IllegalStateException)
      {
        return new IllegalStateRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof InvalidClientIDException)
      {
        return new InvalidClientIDRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof InvalidDestinationException)
      {
        return new InvalidDestinationRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof InvalidSelectorException)
      {
        return new InvalidSelectorRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof JMSSecurityException)
      {
        return new JMSSecurityRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof MessageFormatException)
      {
        return new MessageFormatRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof MessageNotWriteableException)
      {
        return new MessageNotWriteableRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof ResourceAllocationException)
      {
        return new ResourceAllocationRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof TransactionInProgressException)
      {
        return new TransactionInProgressRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    else if (e instanceof TransactionRolledBackException)
      {
        return new TransactionRolledBackRuntimeException(e.getMessage(), e.getErrorCode(),e);
      }
    
    // Any JMSException not matched above, including the base class and other subclasses, becomes a
    // plain JMSRuntimeException.
    return new JMSRuntimeException(e.getMessage(), e.getErrorCode(),e);
  }

  //-----------------------------------------------------------------------


  // convert aq timeout to Java wait
  static long javaTimeout(long aqtimeout)
  {
    // Java wait of 0 means forever, so AQ's "no wait" (0) cannot pass through unchanged and
    // becomes a 1000 ms wait, and AQ's forever (-1) becomes 0. Examples: 0 gives 1000, -1 gives 0,
    // 250 gives 250 (other values are passed on as milliseconds).
    if (aqtimeout == 0) return JAVA_WAIT_NONE;      // AQ wait none
    if (aqtimeout == -1) return JAVA_WAIT_FOREVER;  // AQ wait forever
    return aqtimeout;
  }

  // JNDI support

  static Object lookupObject(String objName, Class objClass)
    throws JMSException
  {
    Object obj;
    Context ctx = null;
    obj = null;

    try
    {
      // A no-argument InitialContext takes its environment from system properties and
      // jndi.properties, so provider settings come from the deployment, not from this method.
      ctx = new InitialContext();
      obj = ctx.lookup(objName);
    }
    catch (Exception e)
    {
      // Any exception from context creation or lookup is reported with code 118; the finally block
      // still closes the context, and close failures are ignored.
      AQjmsError.throwEx(118, e);
    }
    finally
    {
      if (ctx != null) try { ctx.close(); } catch (Exception e) { }
    }

    // isInstance is false for null, so a name bound to null fails here just like an object of the
    // wrong class, and both are reported with code 195 and the looked-up name.
    if (!objClass.isInstance(obj))
    {
      AQjmsError.throwEx(195, objName);
    }

    return obj;
  }


  //JDBC support
  static AQjmsTransformation getTransType(java.sql.Connection conn,
                                          AQjmsDestination dest,
                                          String transfxm)
    throws JMSException
  {
    AQjmsOracleDebug.trace(3,"AQjmsUtil.getTransType","entry:"+transfxm);

    // A null name is rejected up front, before indexOf would throw NullPointerException.
    if(transfxm==null){
      AQjmsError.throwEx(122, "transformation is null");
    }

    CallableStatement stmt = null;
    AQjmsTransformation trans = null;
    try
    {
      String transSchema = null;
      String transName = null;
      // Split happens at the first dot found from index 1, so a dot at index 0 never acts as
      // separator. For example, "SCOTT.XF" gives schema SCOTT and name XF, while "XF" or ".XF"
      // takes the schema from the connection's user name.
      int commapos = transfxm.indexOf(".",1);
      if ( commapos == -1 ) 
      {
        // Requires conn to be an OracleConnection; any other Connection causes a
        // ClassCastException, which is not caught here.
        transSchema = ((OracleConnection)conn).getUserName();
        transName = transfxm;
      }
      else
      {
        transSchema = transfxm.substring(0,commapos);
        transName = transfxm.substring(commapos + 1);
      }
      AQjmsOracleDebug.trace(3,"AQjmsUtil.getTransType","schema"+transSchema+" name: "+ transName);
      
      //look up the transformation in the cache first.
      Hashtable transList = dest.getTransTable();
      // Cache is the destination's table keyed "schema.name". The get and the later put are
      // separate calls, so two threads missing together can both query the database, and the
      // second put replaces the first entry.
      trans = (AQjmsTransformation)transList.get(transSchema+"."+transName);
      if ( trans == null ) 
      {
        AQjmsOracleDebug.trace(3,"AQjmsUtil.getTransType","transformation is not in the cache, retrive from db.");
        // Anonymous PL/SQL block: parameters 1 and 2 are the schema and transformation name in, 3
        // and 4 come back as the source and destination type names.
        stmt = conn.prepareCall("begin "
                                + "dbms_aqjms.aq$_get_trans_type"
                                + "(?, ?, ?, ?);" + "end;");
        stmt.setString(1, transSchema);
        stmt.setString(2, transName);
        stmt.registerOutParameter(3, Types.VARCHAR);
        stmt.registerOutParameter(4, Types.VARCHAR);
        stmt.execute();
        String srcType = stmt.getString(3);
        String destType = stmt.getString(4);
        trans = new AQjmsTransformation(srcType, destType);

        transList.put(transSchema+"."+transName,trans);   
      }
    }
    catch (SQLException sqe)
    {
      // SQL error code 1403 is Oracle's no-data-found condition, reported as a missing
      // transformation; every other SQL failure gets the generic message. The statement is still
      // closed in finally.
      String errorMsg = (sqe.getErrorCode() == 1403  ? "Transformation "+transfxm+" does not exist" : "Error retrieving transformation types");
      AQjmsError.throwEx(errorMsg,sqe);
    }
    finally
    {
      if (stmt != null)
        try { stmt.close(); } catch (Throwable e) { }
    }
    AQjmsOracleDebug.trace(3,"AQjmsUtil.getTransType","transformation:"+trans);

    return trans;
  }

  /**
   * Chooses where text goes: inline varchar when short, a temporary CLOB when useTemporaryLob is
   * set, otherwise a deferred write signalled through writeLobFlag. The return value is the
   * temporary CLOB, or null if none was used.
   */
  static OracleClob populateTextContainer(OracleData cont,
                                          AQjmsMessageHeaderExt header,
                                          String textData,
                                          AQjmsSession sess,
                                          boolean useTemporaryLob,
                                          boolean[] writeLobFlag,
                                          boolean isBulkEnqueue)
    throws JMSException
  {
    // Reset first so the caller sees true only when the deferred-LOB branch runs and must call
    // writeClob after enqueue.
    writeLobFlag[0] = false;

    int length = 0;
    if (textData != null)
    {
      length = textData.length();
    }
    // Length field holds the character count, not the byte size; getTextData later compares this
    // count with the text it reads back.
    Integer lenField = new Integer(length);
    OracleClob lobField = null; /* Could be a temporary or normal lob */
    OracleClob tempLob = null; /* Temp Lob */
    String vcField = null;
    boolean pass = false;

    // Size decision uses sess.maxBytes(length), derived from the character count, against 4000. At
    // or below it the text is stored inline; the null-text case gives length 0 and also takes the
    // inline path.
    try
    {
      // determine which facility to use based on the textData length
      if (sess.maxBytes(length) > 4000)
      {
        // check whether temporary lobs should be used
        if (useTemporaryLob)
        {
          // With caching enabled and not bulk enqueue, one temporary CLOB per session is reused
          // across sends; bulk enqueue always creates a fresh CLOB and leaves the session cache
          // untouched.
          if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
          {
            if (sess.cachedTempClob == null)
            {
              // no temp lobs in cache yet. Create one
              OracleConnection db_conn = (OracleConnection) sess.getDBConnection();
              tempLob = (OracleClob) db_conn.createClob();
              // Cached before setString runs, so a failing write is cleaned up by the finally
              // block, which clears this field and frees the CLOB.
              sess.cachedTempClob = tempLob;
            }
            else
            {
              // retrieve it from the cache
              tempLob = sess.cachedTempClob;
            }
          }
          else
          {
            // it's NOT the synchronous (cache) case
            OracleConnection db_conn = (OracleConnection) sess.getDBConnection();
            tempLob = (OracleClob) db_conn.createClob();
          }
          lobField = tempLob;
          // LOB positions are 1-based; the whole string is written starting at the first
          // character.
          lobField.setString(1, textData);
        }
        else
        {
          // if textData is really long then do non-temp lob here, else lobField is null
          // and we will do the LOB write in a separate step
          if (sess.maxBytes(length) > AQjmsConstants.getLongLobThreshold())
          {
            // Above the long-LOB threshold an empty CLOB locator goes into the container, and
            // writeClob later selects that locator and writes through it. At or below the
            // threshold the field stays null, and writeClob uses a SQL UPDATE instead.
            lobField = (OracleClob) CLOB.getEmptyCLOB();
          }
          else /* For length <= longLobThreshold we use SQL */
          {
            lobField = null;
          }
          // Tells the caller the text is not yet stored and writeClob must run after the message
          // is enqueued and has a msgid.
          writeLobFlag[0] = true;
        }

        vcField = null;
      }
      else
      {
        // if textData length is short, then don't create the lob at all
        lobField = null;       // unused
        // Short text is carried entirely in the varchar field; the LOB field stays null so only
        // one of the two holds the body.
        vcField = textData;
      }
      
      if (cont instanceof AQjmsGenMessage_C)
      {
        // Generic containers also carry a message type, set to 0 for text; text containers have no
        // such field.
        AQjmsGenMessage_C genCont = (AQjmsGenMessage_C) cont;
        genCont.setMessageType(new Integer(0));
        genCont.setHeader(header);
        genCont.setTextLen(lenField);
        genCont.setTextVc(vcField);
        genCont.setTextLob((OracleClob) lobField);
      }
      else if (cont instanceof AQjmsTextMessage_C)
      {
        AQjmsTextMessage_C textCont = (AQjmsTextMessage_C) cont;
        textCont.setHeader(header);
        textCont.setTextLen(lenField);
        textCont.setTextVc(vcField);
        textCont.setTextLob((OracleClob) lobField);
      }
      else
      {
        // Any other container type fails with code 122, leaving pass false so a temporary CLOB
        // created above is freed.
        AQjmsError.throwEx(122,
                           "invalid OracleData type:" + cont);
      }

      // Set only after the container is fully populated; the finally block treats anything short
      // of this point as failure.
      pass = true;
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }
    finally
    {
      // Frees the temporary CLOB on any failure, including JMS exceptions. When it was cached, the
      // session field is cleared first so the next send creates a new CLOB rather than reusing a
      // freed one.
      if (!pass && tempLob != null)
      {
        try
        {
          if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
          {
            sess.cachedTempClob = null;
            tempLob.free();
          }
          else
          {
            tempLob.free();
          }
        }
        catch (Throwable e) { }
      }
    }

    // The caller receives the temporary CLOB even when the session cache also holds it; null means
    // no temporary LOB was used.
    return tempLob;
  }

  /**
   * Byte-body counterpart of populateTextContainer for bytes, stream, map and object containers.
   * The threshold is the raw byte length compared with 2000, with no maxBytes conversion, and
   * messageType is used only for generic containers.
   */
  static OracleBlob populateBytesContainer(OracleData cont,
                                           int messageType,
                                           AQjmsMessageHeaderExt header,
                                           byte[] bytesData,
                                           AQjmsSession sess,
                                           boolean useTemporaryLob,
                                           boolean[] writeLobFlag,
                                           boolean isBulkEnqueue)
    throws JMSException
  {
    writeLobFlag[0] = false;

    int length = 0;
    if (bytesData != null)
    {
      length =  bytesData.length;
    }
    Integer lenField = new Integer(length);
    OracleBlob lobField = null; /* Could be a temporary or a normal lob */
    OracleBlob tempLob = null; /* Temp Lob */
    byte[] rawField = null;
    boolean pass = false;
    
    try
    {
      // For example, 2000 bytes stay inline in the raw field, while 2001 bytes take one of the LOB
      // paths.
      if (length > 2000)
      {
        // check whether temporary lobs should be used
        if (useTemporaryLob)
        {
          if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
          {
            if (sess.cachedTempBlob == null)
            {
              // no temp lobs in cache yet. Create one
              OracleConnection db_conn = (OracleConnection) sess.getDBConnection();
              // Same per-session caching as the text path, using a separate cachedTempBlob field,
              // so a session can hold one cached CLOB and one cached BLOB at once.
              tempLob = (OracleBlob) db_conn.createBlob();
              sess.cachedTempBlob = tempLob;
            }
            else
            {
              // retrieve it from the cache
              tempLob = sess.cachedTempBlob;     
            }
          }
          else
          {
            // it's NOT the synchronous (cache) case
            OracleConnection db_conn = (OracleConnection) sess.getDBConnection();
            tempLob = (OracleBlob) db_conn.createBlob();
          }
          lobField = tempLob;
          lobField.setBytes(1, bytesData);
        }
        else
        {
          if (length > AQjmsConstants.getLongLobThreshold())
          {
            // Empty BLOB locator for large bodies so writeBlob can write through it; at or below
            // the threshold writeBlob will use a SQL UPDATE instead.
            lobField = (OracleBlob) BLOB.getEmptyBLOB();
          }
          else /* For length <= longLobThreshold we use SQL */
          {
            lobField = null;
          }
          writeLobFlag[0] = true;
        }
        
        rawField = null;
      }
      else
      {
        lobField = null;
        rawField = bytesData;
      }

      if (cont instanceof AQjmsGenMessage_C)
      {
        AQjmsGenMessage_C genCont = (AQjmsGenMessage_C) cont;
        // Only the generic container records the caller's message type; the typed containers below
        // imply it by their class.
        genCont.setMessageType(new Integer(messageType));
        genCont.setHeader(header);
        genCont.setBytesLen(lenField);
        genCont.setBytesRaw(rawField);
        genCont.setBytesLob((OracleBlob) lobField);
      }
      else if (cont instanceof AQjmsBytesMessage_C)
      {
        // Bytes, stream, map and object containers all share the same length, raw and LOB fields,
        // so one body encoding serves all four.
        AQjmsBytesMessage_C bytesCont = (AQjmsBytesMessage_C) cont;
        bytesCont.setHeader(header);
        bytesCont.setBytesLen(lenField);
        bytesCont.setBytesRaw(rawField);
        bytesCont.setBytesLob((OracleBlob) lobField);
      }
      else if (cont instanceof AQjmsStreamMessage_C)
      {
        AQjmsStreamMessage_C streamCont = (AQjmsStreamMessage_C) cont;
        streamCont.setHeader(header);
        streamCont.setBytesLen(lenField);
        streamCont.setBytesRaw(rawField);
        streamCont.setBytesLob((OracleBlob) lobField);
      }
      else if (cont instanceof AQjmsMapMessage_C)
      {
        AQjmsMapMessage_C mapCont = (AQjmsMapMessage_C) cont;
        mapCont.setHeader(header);
        mapCont.setBytesLen(lenField);
        mapCont.setBytesRaw(rawField);
        mapCont.setBytesLob((OracleBlob) lobField);
      }
      else if (cont instanceof AQjmsObjectMessage_C)
      {
        AQjmsObjectMessage_C objectCont = (AQjmsObjectMessage_C) cont;
        objectCont.setHeader(header);
        objectCont.setBytesLen(lenField);
        objectCont.setBytesRaw(rawField);
        objectCont.setBytesLob((OracleBlob) lobField);
      }
      else
      {
        AQjmsError.throwEx(122,
                           "invalid OracleData type:" + cont);
      }

      pass = true;
    }
    catch (SQLException sql_ex)
    {
      // Stack trace goes to standard error before the SQLException is wrapped; the finally block
      // then frees any temporary BLOB.
      sql_ex.printStackTrace();
      throw new AQjmsException(sql_ex);
    }
    finally
    {
      // on failure get rid of the temp lob
      if (!pass && tempLob != null)
      {
        // Failure cleanup mirrors the text path: clear the cached BLOB field if it is in use, then
        // free the LOB, ignoring any error from free.
        try
        {
          if (AQjmsConstants.CACHE_TEMPLOBS && !isBulkEnqueue)
          {
            sess.cachedTempBlob = null;
            tempLob.free();
          }
          else
          {
            tempLob.free();
          }
        }
        catch (Throwable e) { }
      }
    }

    return tempLob;
  }

  /**
   * Returns 0 when the session is not 23-compatible or no active migration row exists, 1 for init
   * or cancel migration, 2 for commit migration, and -1 on any exception. On a matching row,
   * migName (needs at least 4 slots) receives quoted schema, quoted queue, checked schema name and
   * quoted queue literal.
   */
  static int checkMigration(AQjmsSession sess, String queueName, String[] migName)
  {
    OracleCallableStatement migStmt = null;
    int migState = 0;

    if ( !sess.is23compatible())
    {
      return migState; //queue can not be migrated to event based queues
    }

    try
    {
      java.sql.Connection dbConnection = sess.getDBConnection();
      // Selects only the newest row with event_status 1 for this source queue. DBMS_ASSERT quotes
      // or checks the names so writeClob and writeBlob can splice them into statement text.
      migStmt = (OracleCallableStatement)dbConnection.prepareCall("SELECT DBMS_ASSERT.ENQUOTE_NAME(target_schema_name) , DBMS_ASSERT.ENQUOTE_NAME(target_queue_name), event, DBMS_ASSERT.SCHEMA_NAME(target_schema_name) verified_schema, DBMS_ASSERT.ENQUOTE_LITERAL(target_queue_name) enqoted_queue FROM USER_TXEVENTQ_MIGRATION_STATUS WHERE event_status = 1 and source_queue_name = ? ORDER BY event_timestamp DESC FETCH FIRST ROW ONLY");

      // Upper-casing matches how the dictionary stores unquoted identifiers.
      migStmt.setString(1, queueName.toUpperCase());
      ResultSet mig_rset = migStmt.executeQuery();

      if (mig_rset != null)
      {
        if(mig_rset.next())
        {
          migName[0] = mig_rset.getString(1);
          migName[1] = mig_rset.getString(2);
          String migEvent = mig_rset.getString(3);
          migName[2] = mig_rset.getString(4);
          migName[3] = mig_rset.getString(5);

          // Event names compare case-insensitively: for example "COMMIT_MIGRATION" gives 2, and
          // cancel maps to 1 like init. Any other event leaves 0 while migName is still filled.
          if (migEvent.equalsIgnoreCase("Commit_Migration")  ) //2
          {
            AQjmsOracleDebug.trace(0, "AQjmsUtil.checkMigration", "Commit Migration is on for "+ migName[0]+"."+queueName);
            migState = 2;        
          }
          else if ( migEvent.equalsIgnoreCase("Init_Migration")  ) //1
          {
            AQjmsOracleDebug.trace(0, "AQjmsUtil.checkMigration", "Init Migration is on for "+ migName[0]+"."+queueName);
            migState = 1;        
          }
          else if ( migEvent.equalsIgnoreCase("Cancel_Migration") )
          {
            AQjmsOracleDebug.trace(0, "AQjmsUtil.checkMigration", "Cancel Migration is on for "+ migName[0]+"."+queueName);
            migState = 1;        
          }
        }
      }
      else
      {
      
          migState = 0;
      }
    }
    catch (Exception ex)
      {      
        // -1 marks a failed check; callers treat any value of 0 or less as not migrated.
        migState =  -1;
        AQjmsOracleDebug.traceEx(0, "AQjmsUtil.checkMigration Exception for queue:"+queueName, ex);
      }
    finally
    {
      try
      {
        // Closing the statement also closes its result set under JDBC rules, so mig_rset needs no
        // separate close.
        if (migStmt != null)
          migStmt.close();
      }
      catch ( Throwable e ) { }
    }
    return migState;
  }

  // write the text data into the lob of an enqueued message
  static void writeClob(String textData,
                        AQjmsSession sess,
                        AQjmsDestination dest,
                        byte[] msgid,
                        boolean isAnydataDest)
    throws JMSException
  {
    // Runs after enqueue when populateTextContainer set writeLobFlag. Short bodies on non-anydata,
    // non-KPRB sessions are written with one UPDATE keyed by msgid; all others select the stored
    // LOB locator and write through it.
    OracleCallableStatement clobStmt = null;
    String queueTable = dest.getCompleteTableName();
    try
    {
      java.sql.Connection db_conn = sess.getDBConnection();

      // Table name is needed for every statement below, so a null name fails with 122 before any
      // SQL is prepared.
      if (queueTable == null)
      {
        AQjmsError.throwEx(122, "qtable is null");
      }

      AQjmsOracleDebug.trace(5, "AQjmsUtil.writeClob", 
                             "qtable: " + queueTable);
      AQjmsOracleDebug.trace(5, "AQjmsStreamMessage.writeClob", 
                             "isAnydataDest: " + isAnydataDest);

      // Test uses the character count against the long-LOB threshold, while populateTextContainer
      // used sess.maxBytes for that choice. Anydata destinations and KPRB sessions always take the
      // locator path.
      if (!isAnydataDest && !sess.isKprb() &&
          textData.length() <= AQjmsConstants.getLongLobThreshold())
      {
        // short messages, use SQL to do the lob update
        clobStmt = (OracleCallableStatement)
          db_conn.prepareCall("UPDATE " + queueTable + 
                              " tab set tab.user_data.text_lob = ? " +
                              "where tab.msgid = ?");
        // Text is bound directly to the CLOB column; msgid identifies the single row to update.
        clobStmt.setString(1, textData);
        clobStmt.setBytes(2, msgid);
        int count = clobStmt.executeUpdate();
        // Anything other than one updated row may mean the message now lives in a migrated queue,
        // so the migration status is checked before an error is raised.
        if (count != 1)
        {
          //The lob update failed, may be migrated. Can be either init migration or commit migration 
          boolean errorFlag = true;

          String[] migratedQName = new String[4];
          int migState = -1;
          // Default target is the destination's own owner and name; for a topic the topic name
          // replaces the queue name.
          String schema = dest.getQueueOwner();
          String queueName = dest.getQueueName();
          if (dest.isTopic())
          {
            queueName = dest.getTopicName();
          }
          migState = checkMigration (sess, queueName, migratedQName);

          if (migState > 0) //queue is being or has been migrated
          {
            // Init migration (1) redirects the retry to the target schema and queue from
            // checkMigration. Commit migration (2) keeps the original owner and name, which then
            // refer to the migrated queue.
            if (migState == 1) //IM, use the migration target queue
            {
              schema = migratedQName[0];
              queueName = migratedQName[1];
            }

            try // to update the message in the migrated queue
            {
              clobStmt.close();
              clobStmt = null;
              
              // Migrated queues keep the body in a userdata_blob column, so the retry writes bytes
              // rather than a CLOB.
              clobStmt = (OracleCallableStatement)
                db_conn.prepareCall("UPDATE " + schema + "." + queueName +
                                    " tab SET tab.userdata_blob = ? " +
                                    "WHERE tab.msgid = ?"); 

              // String.getBytes() encodes with the platform default charset.
              clobStmt.setBytes(1, textData.getBytes()); // Set the body as a blob
              clobStmt.setBytes(2, msgid);
              int cnt = clobStmt.executeUpdate();
              // Success is recorded on the destination's properties: migrating for init migration,
              // sharded for commit migration.
              if (cnt == 1) //update is successful
              {
                errorFlag = false;
                if (migState == 1 )//IM
                {
                  dest.getProperty().setMigrating(true);
                }
                else
                {
                  dest.getProperty().setSharded(true);
                } //CM, queue is now sharded
              }
            } 
            catch (Exception ex) {
              // Retry failures are traced and folded into the single generic error below.
              errorFlag = true;
              AQjmsOracleDebug.traceEx(0, "AQjmsUtil.writeClob Exception occurred while updating lob in TEQ:"+schema+"."+queueName, ex);
            }
          }
          // Raised when migState is 0 or less, or the retry did not update exactly one row.
          if (errorFlag) {
            AQjmsError.throwEx(122,
                             "Write lob updated no row or more than 1 row");
          }          
        }
      }
      else
      {
        // select the lob locator and write the data into it

        if (isAnydataDest)
        {
          // Anydata destinations extract the CLOB through a PL/SQL function, since the body is not
          // a plain object attribute there.
          clobStmt = (OracleCallableStatement)
                      db_conn.prepareCall("SELECT dbms_aqin.aq$_getclob_from_jmsanydata(user_data)" +
                                  " FROM " + queueTable + " where msgid = ?");
        }
        else
        {          
          clobStmt = (OracleCallableStatement)
                      db_conn.prepareCall("SELECT tab.user_data.text_lob" +
                                  " FROM " + queueTable + " tab" +
                                  " where msgid = ?");
        }
        clobStmt.setBytes(1, msgid);
        ResultSet rset = clobStmt.executeQuery();
        OracleClob textLob = null;

        // No row, or a null locator, fails with 122; otherwise the text is written into the
        // selected locator at position 1.
        if (rset.next())
        {
          textLob = (OracleClob) rset.getClob(1);
        }

        // if textLob is NULL i.e. not initialized, return an error
        if (textLob == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsUtil.writeClob", 
                                 "Internal error - text_lob is null");
          AQjmsError.throwEx(122, "text_lob is null");
        }

        // update the lob.
        textLob.setString(1L, textData);
      }
    }
    catch (SQLException sql_ex)
    {
      // SQL failures from any path, including the migration check's caller-side statements, are
      // wrapped as AQjmsException; the statement is closed in finally.
      throw new AQjmsException(sql_ex);
    }
    finally
    {
      try
      {
        if (clobStmt != null) clobStmt.close();
      }
      catch (Throwable e) { }
    }
  }

  /**
   * Byte-body counterpart of writeClob: same choice between UPDATE and locator write, same
   * migration retry, but the length test is in bytes and the retry writes bytesData unchanged.
   */
  static void writeBlob(byte[] bytesData,
                        AQjmsSession sess,
                        AQjmsDestination dest,
                        byte[] msgid,
                        boolean isAnydataDest)
    throws JMSException
  {
    OracleCallableStatement blobStmt = null;
    String queueTable = dest.getCompleteTableName();
    try
    {
      java.sql.Connection db_conn = sess.getDBConnection();

      if (queueTable == null)
      {
        AQjmsError.throwEx(122, "qtable is null");
      }

      AQjmsOracleDebug.trace(5, "AQjmsUtil.writeBlob", 
                             "qtable: " + queueTable);
      AQjmsOracleDebug.trace(5, "AQjmsStreamMessage.writeBlob", 
                             "isAnydataDest: " + isAnydataDest);

      // KPRB sessions, anydata destinations and bodies above the long-LOB threshold all take the
      // locator path below.
      if (!isAnydataDest && !sess.isKprb() && 
          bytesData.length <= AQjmsConstants.getLongLobThreshold())
      {
        // short messages, use SQL to do the lob update
        blobStmt = (OracleCallableStatement)
          db_conn.prepareCall("UPDATE " + queueTable + 
                              " tab set tab.user_data.bytes_lob = ? " +
                              "where tab.msgid = ?");
        blobStmt.setBytes(1, bytesData);
        blobStmt.setBytes(2, msgid);
        int count = blobStmt.executeUpdate();

        // Zero or several updated rows trigger the same migration check and retry as the text
        // path.
        if (count != 1)
        {
          //the blob update failed, may be migrated.
          boolean errorFlag = true;

          String[] migratedQName = new String[4];
          int migState = -1;
          String schema = dest.getQueueOwner();
          String queueName = dest.getQueueName();
          if (dest.isTopic())
          {
            queueName = dest.getTopicName();
          }

          migState = checkMigration (sess, queueName, migratedQName);
          if (migState > 0) //queue is being or has been migrated
          { 

            if (migState == 1) //IM, use the migration target queue
            {
              // Only init migration swaps in the target schema and queue; commit migration retries
              // against the destination's own owner and name.
              schema = migratedQName[0];
              queueName = migratedQName[1];
            }

            try // to update the message in the migrated queue
            {
              blobStmt.close();
              blobStmt = null;
              
              blobStmt = (OracleCallableStatement)
                db_conn.prepareCall("UPDATE " + schema + "." + queueName +
                                    " tab SET tab.userdata_blob = ? " +
                                    "WHERE tab.msgid = ?"); 
              // Raw bytes go straight into userdata_blob; no charset conversion applies here.
              blobStmt.setBytes(1, bytesData);
              blobStmt.setBytes(2, msgid);
              int cnt = blobStmt.executeUpdate();
              if (cnt == 1) //update is successful
              {
                errorFlag = false;
                if (migState == 1 )//IM
                {
                  dest.getProperty().setMigrating(true);
                }
                else
                {
                  dest.getProperty().setSharded(true);
                } //CM, queue is now sharded
              }
            } 
            catch (Exception ex) {
              errorFlag = true;
              // Any retry exception is traced, leaving errorFlag set so the generic error below is
              // raised.
              AQjmsOracleDebug.traceEx(0, "AQjmsUtil.writeBlob Exception occurred while updating lob in TEQ:"+schema+"."+queueName, ex);
            }
          }
          if (errorFlag ) {
            AQjmsError.throwEx(122,
                             "Write lob updated no row or more than 1 row");
          }          
        }
      }
      else
      {
        // select the lob locator and write the data into it

        if (isAnydataDest)
        {
          // Anydata destinations get their BLOB locator through a PL/SQL extractor function.
          blobStmt = (OracleCallableStatement)
                      db_conn.prepareCall("SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data)" +
                                           " FROM " + queueTable +
                                           " where msgid = ?");
        }
        else
        {
          blobStmt = (OracleCallableStatement)
                      db_conn.prepareCall("SELECT tab.user_data.bytes_lob" +
                                          " FROM " + queueTable + " tab" +
                                          " where msgid = ?");
        }
        blobStmt.setBytes(1, msgid);
        ResultSet rset = blobStmt.executeQuery();
        OracleBlob bytesLob = null;

        // Only the first row is read; a missing row or a null locator ends in error 122 before the
        // write.
        if (rset.next())
        {
          bytesLob = (OracleBlob) rset.getBlob(1);
        }

        // if bytesLob is NULL i.e. not initialized, return an error 
        if (bytesLob == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsUtil.writeBlob", 
                                 "Internal error - bytes_lob is null");
          AQjmsError.throwEx(122, "bytes_lob is null");
        }

        // update the lob.
        bytesLob.setBytes(1L, bytesData);
      }
    }
    catch (SQLException sql_ex)
    {
      // Wraps SQL failures as AQjmsException; the statement is closed in finally, with close
      // errors ignored.
      throw new AQjmsException(sql_ex);
    }
    finally
    {
      try
      {
        if (blobStmt != null) blobStmt.close();
      }
      catch (Throwable e) { }
    }
  }

  // Use for message receive
  static String getTextData(int textLen,
                            OracleClob textLob,
                            String textVc)
    throws JMSException
  {
    // Prefers the inline varchar and reads the CLOB only when the varchar is null. For example,
    // textLen 0 with both fields null returns null, while textLen 5 with varchar "abc" fails as
    // corrupted.
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getTextData", 
                           "entry");
    AQjmsOracleDebug.trace(5, "AQjmsUtil.getTextData", 
			   "textLen: " + textLen);

    String textData = textVc;
    if (textData == null && textLob != null)
    {
      try
      {
        // Reads textLen characters from position 1, so the length recorded at send time drives how
        // much is fetched.
        textData = textLob.getSubString(1L, textLen);
      }
      catch (SQLException sql_ex)
      {
        throw new AQjmsException(sql_ex);
      }
    }

    // Consistency check: null text is valid only for length 0, and non-null text must have exactly
    // textLen characters.
    if ((textData == null && textLen != 0) ||
        (textData != null && textData.length() != textLen))
    {
      AQjmsError.throwEx(122, "Corrupted message");
    }

    AQjmsOracleDebug.trace(4, "AQjmsUtil.getTextData", 
                           "exit");
    return textData;
  }

  // Use for message receive
  static byte[] getBytesData(int bytesLen,
                             OracleBlob bytesLob,
                             byte[] bytesRaw)
    throws JMSException
  {
    // Raw field wins over the LOB, mirroring getTextData; with neither present the result is null,
    // which passes only when bytesLen is 0.
    byte[] bytesData = null;
    AQjmsOracleDebug.trace(4, "AQjmsUtil.getBytesData", 
                           "entry");
    AQjmsOracleDebug.trace(5, "AQjmsUtil.getBytesData", 
			   "bytesLen: " + bytesLen);

    try
    {
      if (bytesRaw != null)
      {
        bytesData = bytesRaw;
      }
      else if (bytesLob != null)
      {
        // Fetches bytesLen bytes from position 1; a shorter LOB gives a shorter array that fails
        // the check below.
        bytesData = bytesLob.getBytes(1L, bytesLen);
      }
    }
    catch (SQLException sql_ex)
    {
      throw new AQjmsException(sql_ex);
    }

    // For example, bytesLen 0 with an empty raw array passes and returns that array, while
    // bytesLen 10 with a 9-byte array fails as corrupted.
    if ((bytesData == null && bytesLen != 0) ||
        (bytesData != null && bytesData.length != bytesLen))
    {
      AQjmsError.throwEx(122, "Corrupted message");
    }

    AQjmsOracleDebug.trace(4, "AQjmsUtil.getBytesData", 
                           "exit");
    return bytesData;
  }

  /**
   * Collect the server session information of the jdbc connection used by
   * an AQ/JMS2.0 session (or context)
   */
  public static AQjmsJDBCConnInfo getJDBCConnInfo(OracleConnection connOracle)
  {
    AQjmsJDBCConnInfo jdbcInfo;

    // Null is returned both for a null connection and for one that is not the driver's internal
    // connection type, since only that type exposes server session info.
    if (connOracle == null)
      return null;
    
    if (!(connOracle instanceof oracle.jdbc.internal.OracleConnection))
      return null;
    
    oracle.jdbc.internal.OracleConnection conn = (oracle.jdbc.internal.OracleConnection) connOracle;
    
    jdbcInfo = new AQjmsJDBCConnInfo();
    // Properties are read in this order; an exception stops at that point, so earlier fields keep
    // their values and later ones stay unset.
    try
    {
      jdbcInfo.instanceName = conn.getServerSessionInfo().getProperty("INSTANCE_NAME");
      jdbcInfo.instanceNum = conn.getServerSessionInfo().getProperty("AUTH_INSTANCE_NO");
      jdbcInfo.instStartTime = conn.getServerSessionInfo().getProperty("AUTH_SC_INSTANCE_START_TIME");
      jdbcInfo.dbName = conn.getServerSessionInfo().getProperty("DATABASE_NAME");
      jdbcInfo.dbServiceName = conn.getServerSessionInfo().getProperty("SERVICE_NAME");
      jdbcInfo.dbHostName = conn.getServerSessionInfo().getProperty("AUTH_SC_SERVER_HOST");
      jdbcInfo.sessionId = conn.getServerSessionInfo().getProperty("AUTH_SESSION_ID");
      jdbcInfo.serialNum = conn.getServerSessionInfo().getProperty("AUTH_SERIAL_NUM");
      jdbcInfo.serverPid = conn.getServerSessionInfo().getProperty("AUTH_SERVER_PID");
      jdbcInfo.dbUserId = conn.getServerSessionInfo().getProperty("AUTH_USER_ID");
    }
    catch (Exception e)
    {
      // ignore this exception
      jdbcInfo.mayBeInvalid = true; // record the fact the information could be invalid
    }
    // Start time is set on every returned object, including ones flagged mayBeInvalid.
    jdbcInfo.aqJmsStartTime = new Date();

    return jdbcInfo;
  }

  public static boolean doubleQuoted(String name)
  {
    // True when the first and last characters are both a double quote, so a single-character "\""
    // also returns true. An empty string throws StringIndexOutOfBoundsException and null throws
    // NullPointerException.
    if (name.charAt(0) == '\"' && name.charAt(name.length()-1) == '\"')
    {
      return true;
    }
    return false;
  }

  public static String encloseInDoubleQuotes(String name)
  {
    StringBuilder sb = new StringBuilder();
    // Wraps the name as is, e.g. ab becomes "ab". Quotes inside the name are not escaped, and a
    // null name produces the quoted text null.
    sb.append("\"").append(name).append("\"");
    return sb.toString();
  }

  /**
   * Returns 0 on any SQLException as well as when the out value is SQL NULL (getInt's default), so
   * 0 cannot be told apart from a real zero setting.
   */
  public static int getQueueParameter(java.sql.Connection conn, String qName, String paramName)
  {
    CallableStatement stmt = null;
    int paramVal = 0;
    try
    {
      stmt = conn.prepareCall(
              "BEGIN dbms_aqadm.get_queue_parameter(?, ?, ?); END;");
      stmt.setString(1, qName);
      stmt.setString(2, paramName);
      // Out parameter 3 is numeric and read back with getInt, so fractional values are truncated
      // by the driver conversion.
      stmt.registerOutParameter(3, Types.NUMERIC);
      stmt.execute();
      paramVal = stmt.getInt(3);
      AQjmsOracleDebug.trace(3,
              "AQjmsUtil.getQueueParameter",
              "paramName: " + paramName + ", paramVal: " + paramVal);
    }
    catch (SQLException sqe)
    {
      AQjmsOracleDebug.trace(3,
              "AQjmsUtil.getQueueParameter",
              "Error " + sqe.getErrorCode());
    }
    finally
    {
      if (stmt != null)
        try
        {
          stmt.close();
        }
        catch (Throwable e)
        {
        }
    }
    return paramVal;
  }

  static boolean isGrantOnAQADMPriv(java.sql.Connection conn)
  {
    PreparedStatement stmt = null;
    ResultSet rSet = null;
    try
    {
      stmt = (PreparedStatement) conn.prepareStatement(
              "select PRIVILEGE, TABLE_NAME from all_tab_privs where type='PACKAGE' and TABLE_NAME='DBMS_AQADM' and PRIVILEGE='EXECUTE'");
      try
      {
        // A query failure is traced and leaves rSet null, which skips the no-rows check and ends
        // in the final return true.
        rSet = stmt.executeQuery();
      }
      catch (SQLException ex)
      {
        AQjmsOracleDebug.trace(3,
                "AQjmsUtil.isGrantOnAQADMPriv",
                "Error " + ex.getErrorCode());
      }
      // isBeforeFirst is true only when the cursor sits before at least one row, so false here
      // means no EXECUTE grant row was visible.
      if (rSet != null && rSet.isBeforeFirst() != true)
      {  // rSet.isBeforeFirst() returns false if there are no rows
          AQjmsOracleDebug.trace(3,
                  "AQjmsUtil.isGrantOnAQADMPriv",
                  "No rows selected");
          return false;
      }
    }
    catch (SQLException sqe)
    {
      AQjmsOracleDebug.trace(3,
              "AQjmsUtil.isGrantOnAQADMPriv",
              "Error " + sqe.getErrorCode());
      // Failures from prepare or the cursor check are traced and treated as if the grant exists.
      return true;
    }
    finally
    {
      // Statement is closed before the result set; closing a statement already closes its result
      // set, so the second close may have nothing left to do.
      if (stmt != null)
        try
        {
          stmt.close();
        }
        catch (Throwable e)
        {
        }
      if (rSet != null)
        try
        {
          rSet.close();
        }
        catch (Exception e)
        {
          // ignore
        }
    }
    // Reached when rows exist or the query failed; only a successful query with no rows returns
    // false.
    return true;
  }
}
