/*
 * Builds an AQjmsDestination from a directory entry when a JNDI lookup hands over a Reference. It
 * reads owner, queue name, a pointer to the queue table and "key=value" style generic attributes
 * from the named entry in nameCtx. It then follows the pointer through a new InitialDirContext to
 * read the table name, payload type and multiconsumer flag. The parsed values are kept in instance
 * fields shared by both passes, so a value whose attribute is absent keeps whatever an earlier
 * call on the same instance left there.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;

import oracle.jakarta.AQ.AQException;

public class AQjmsDestinationFactory implements ObjectFactory
{
  /**
   * Stays 10 unless the queue table's multiconsumers entry is "true", which sets 20, the value
   * AQjmsDestinationStats.isTopic tests for.
   */
  private int type;
  private String owner;
  private String qname;
  private String table;
  private int payload_type;
  private String p_data_type=null;
  private AQjmsDestinationProperty property=null;
  /**
   * Holds the value of orclDBAQPointerAttr, used as the search base for the second lookup.
   */
  private String tabledn;
  
  /**
   * Each key is matched case-insensitively as a prefix of a generic attribute value; the value
   * starts one character after the key, so any single separator is accepted.
   */
  static final String QTYPE_ATTR = "queuetype";
  static final String RETRY_ATTR = "maxretries";
  static final String INTVL_ATTR = "retryinterval";
  static final String RETEN_ATTR = "rentention";
  static final String PLTYP_ATTR = "payloadtype";
  static final String MUCSM_ATTR = "multiconsumers";

  /**
   * Until the queue table says otherwise, the destination type defaults to 10, the value
   * AQjmsDestinationStats.isQueue tests for.
   */
  public AQjmsDestinationFactory() {
    type = 10;
  }
	
  public Object getObjectInstance(Object obj, Name name, Context nameCtx,
     Hashtable environment) throws JMSException
  {

    Reference ref   = null;

    ref = (Reference)obj;

    AQjmsOracleDebug.trace(4, "AQjmsDestinationFactory.getObjectInstance", "entry");

    // Null reference cannot be handled
    if (ref == null)
    {
      AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
			 "Reference object is null");

      return null;
    }

    // Only references naming exactly this destination class are handled; any other class name
    // yields null rather than an exception.
    if (! (ref.getClassName()).equals("oracle.jakarta.jms.AQjmsDestination"))
    {
      // Do not know how to manufacture object of this class
      AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
			 "unable to manufacture object of class: "+ref.getClassName());
      return null;
    }

    DirContext ctx = null;
    try {

      SearchControls constraints = new SearchControls();

      // Search for only the object, no subtree
      constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

      // nameCtx must be a DirContext or the cast throws; OBJECT_SCOPE limits the search to the
      // named entry itself, so only the first result is read.
      NamingEnumeration results = ((DirContext)nameCtx).search(
          name, "(objectclass=*)", constraints);

      if (results == null)
      {
        // There was a problem searching the attributes of the queue
        AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
		       "failed to search attributes of queue "+name.get(0));

        return null;
      }

      SearchResult si = (SearchResult) results.next();

      Attributes attrs = si.getAttributes();

      // Get the owner of the queue
      owner = (String)attrs.get("orclDBAQObjOwner").get();

      // Get the queue name
      qname = (String)attrs.get("orclDBAQObjName").get();

      // Get the queuetable name
      tabledn = (String)attrs.get("orclDBAQPointerAttr").get();

      property = new AQjmsDestinationProperty();

      // Get all attribute values
      Attribute gen_attr = attrs.get("orclDBAQGeneric");

      // Generic entries that match none of the four keys are ignored; a non-numeric value makes
      // valueOf throw NumberFormatException, which the NamingException handler below does not
      // catch.
      for (int i = 0; i < gen_attr.size(); i++)
      {
	String val = (String) gen_attr.get(i);

        if (val.toLowerCase().startsWith(QTYPE_ATTR))
        {
	  // For "queuetype=5", the key is 9 characters long, so substring(10) yields "5".
	  Integer intval = Integer.valueOf(val.substring(QTYPE_ATTR.length()+1));
	  try
	  {
	    property.setQueueType(intval.intValue());
	  } 
	  catch (AQException aq_ex)
          {
	    // Only if throwEx returns without throwing does parsing continue with the next entry.
	    AQjmsError.throwEx(155, aq_ex);
	  }
	}

        else if (val.toLowerCase().startsWith(RETRY_ATTR))
	{
	  Integer intval = Integer.valueOf(val.substring(RETRY_ATTR.length()+1));
	  property.setMaxRetries(intval.intValue());
	}

        else if (val.toLowerCase().startsWith(INTVL_ATTR))
	{
	  Double dbval = Double.valueOf(val.substring(INTVL_ATTR.length()+1));
	  property.setRetryInterval(dbval.doubleValue());
	}

        else if (val.toLowerCase().startsWith(RETEN_ATTR))
	{
	  Double dbval = Double.valueOf(val.substring(RETEN_ATTR.length()+1));
	  property.setRetentionTime(dbval.doubleValue());
	}

      }

      // The queue table is read through a fresh context built from the caller's environment rather
      // than nameCtx; this is the only context the finally block closes, since nameCtx belongs to
      // the caller.
      ctx = new InitialDirContext(environment);

      // Query the qtable for attributes

      String[] attrstoret = { "orclDBAQObjOwner", "orclDBAQObjName", 
		  	      "orclDBAQGeneric" };

      // The search controls are reused, so the object-only scope still holds while the returned
      // attributes are cut to these three.
      constraints.setReturningAttributes(attrstoret);

      results  = ctx.search(tabledn, "(objectclass=*)", constraints);

      if (results == null)
      {
	// There was a problem searching the attributes of the qtable
        AQjmsOracleDebug.trace(3, "AQjmsDestinationFactory.getObjectInstance",
		       "failed to search attributes of queue table "+tabledn);

        return null;
      }

      si = (SearchResult) results.next();

      attrs = si.getAttributes();

      gen_attr = attrs.get("orclDBAQGeneric");
      table = (String) attrs.get("orclDBAQObjName").get();

      for (int i = 0; i < gen_attr.size(); i++)
      {
	String val = (String) gen_attr.get(i);

        if (val.toLowerCase().startsWith(PLTYP_ATTR))
	{
	  // "raw" in any case, e.g. "payloadtype=RAW", gives payload_type 2 and no type name; any
	  // other value gives 1 and keeps the name with its original case.
	  String strval = new String(val.substring(PLTYP_ATTR.length()+1));
	  if (strval.toLowerCase().equals("raw"))
	  {
	    p_data_type = null;
	    payload_type = 2;
	  }
	  else
	  {
	    p_data_type = new String(strval);
	    payload_type = 1;
	  }
	}
        else if (val.toLowerCase().startsWith(MUCSM_ATTR))
	{
	  String strval = new String(val.substring(MUCSM_ATTR.length()+1));
	  // Only "true", compared case-insensitively, selects 20; any other value, including "yes",
	  // falls back to 10.
	  if (strval.toLowerCase().equals("true"))
	  {
	    type = 20;
	  }
	  else
	  {
	    type = 10;
	  }
        }
      }
	
      AQjmsDestination dest = new AQjmsDestination(owner, 
		 qname, type, payload_type, p_data_type, property, table, false);

      AQjmsOracleDebug.trace(4, "AQjmsDestinationFactory.getObjectInstance", "exit");
      return dest;

    } catch (NamingException e) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDestinationFactory.getObjectInstance", e);
      // Naming failures from either search are reported as error 205; the return below only runs
      // if throwEx returns without throwing.
      AQjmsError.throwEx(205, e);
      return null;
    } finally {
      if (ctx != null)
      {
        try
        {
          // A failure to close is only traced, so it never replaces the destination already
          // returned or an exception already in flight.
          ctx.close();
        }
        catch (NamingException ce)
        {
          AQjmsOracleDebug.traceEx(3, "AQjmsDestinationFactory.getObjectInstance", ce);
        }
      }
    }
  }
}
