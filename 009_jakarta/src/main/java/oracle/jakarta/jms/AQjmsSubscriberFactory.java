package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.sql.SQLException;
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

/**
* AQjmsSubscriberFactory is used to construct agent objects from
* the attributes stored in LDAP.
* 
**/

public class AQjmsSubscriberFactory implements ObjectFactory
{
  /*
   ** Private variables that will be used to construct the subscriber
   */
  private String              ag_name     = null;   // agent name
  private String              address     = null;   // agent address
  private int                 protocol    = 0;      // agent protocol
  private String              certificate = null;   // recipient cert
  private String          rule        = null;   // agent rule 
  private String          transformation   =null;   // agent transformation
  private String sub_owner = null;   // subscriber owner name

  static final String ALIAS_TYPE = "alias";
  static final String AGENT_TYPE = "agent";
  static final String AQSUB_TYPE = "aq_subscriber";
  static final String JMSUB_TYPE = "jms_subscriber";
  static final String RULE_ATTR  = "rule";
  static final String TRANS_ATTR = "transformation";

  /**
   * Implements the getObjectInstance method in the 
   * ObjectFactory interface. 
   * <br>Gets LDAP attributes and creates <code>AQjmsAgent</code>
   * @param obj    Reference object
   * @param name   Directory location of the subscriber
   * @param nameCtx   Naming Context
   * @param environment   Environment
   * @return       An object reference
   */

  @Override
  public Object getObjectInstance (Object obj, Name name, 
                                   Context nameCtx, Hashtable environment) 
            throws JMSException
  {
    // A null obj yields a null reference here, so the null check below also covers a missing obj;
    // any other type makes this cast throw ClassCastException.
    Reference ref = (Reference) obj;

    AQjmsOracleDebug.trace(4,
                           "AQjmsSubscriberFactory.getObjectInstance", 
                           "entry");

    // Returning null tells the naming layer this factory cannot build the object, so another
    // factory may be tried.
    if (ref == null)
      {
        AQjmsOracleDebug.trace(3,
                               "AQjmsSubscriberFactory.getObjectInstance", 
                               "Reference object is null");
        return null;
      }

    // Only references naming AQjmsConsumer or AQjmsAgent are handled; any other class name returns
    // null instead of failing.
    if (!(ref.getClassName().equals("oracle.jakarta.jms.AQjmsConsumer")) &&
        !(ref.getClassName().equals("oracle.jakarta.jms.AQjmsAgent")))
    {
      AQjmsOracleDebug.trace(3,
                             "AQjmsConnectionFactory.getObjectInstance", 
                             "unable to manufacture object of class: "
                              + ref.getClassName());
      return null;
    }
    try
      {
        NamingEnumeration results=null;
        String obj_typ_2 = null;
        // create a search scope
        // object search would do here
        SearchControls constraints = new SearchControls ();
        // OBJECT_SCOPE limits the search to the named entry itself, so at most one result is
        // expected and results.next() reads it.
        constraints.setSearchScope (SearchControls.OBJECT_SCOPE);

        // The naming context must be a DirContext; a plain Context makes this cast throw
        // ClassCastException.
        DirContext dCtx = (DirContext)nameCtx;

        // get all attributes for the specified object
        results = dCtx.search (name, "(objectclass=*)", constraints);
        if (results == null)
          {
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "failed to search attributes of subscriber "
                                   + name.get(0));
            return null;
          }

        // next() on an empty enumeration throws NoSuchElementException, which is not caught here,
        // so an entry that does not exist surfaces as a runtime exception.
        SearchResult si = (SearchResult) results.next ();

        Attributes attrs = si.getAttributes();
        // get the object type, could be one of
        // "agent", "alias", "aq_subscriber", "jms_subscriber"
        String obj_typ = (String)attrs.get("orclDBAQObjType").get();

        // A missing orclDBAQObjType attribute makes attrs.get return null, and the get() above
        // then throws NullPointerException.
        AQjmsOracleDebug.trace(3,
                               "AQjmsSubscriberFactory.getObjectInstance", 
                               "obj_typ " + obj_typ);

        // if the object is an alias, then read its attributes and follow
        // the pointer until a non-alias object is reached
        // NOTE: a cycle of aliases leads to an infinite loop.

        while ( (obj_typ.toLowerCase ()).equals (ALIAS_TYPE))
          {
            // get the DN attribute which this alias points to

            String obj_dn = (String)attrs.get("orclDBAQPointerAttr").get();
            // Each hop opens a new InitialDirContext from the caller's environment, because obj_dn
            // is a full DN rather than a name relative to nameCtx.
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "obj_dn " + obj_dn);

            // create a dir context

            DirContext ctx = new InitialDirContext(environment);

            // get all attributes for the specified DN

            results = ctx.search (obj_dn, "(objectclass=*)", constraints);
            if (results == null)
              {
                AQjmsOracleDebug.trace(3,
                                       "AQjmsSubscriberFactory.getObjectInstance", 
                                       "failed to search attributes of object "
                                       + obj_dn);
                return null;
              }

            si = (SearchResult) results.next();
            attrs = si.getAttributes();
            ctx.close();

            obj_typ_2 = (String) attrs.get("orclDBAQObjType").get();
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "obj_typ2 " + obj_typ_2);
            // The loop ends only when a non-alias type is read, so an alias chain that cycles
            // never terminates.
            obj_typ = obj_typ_2;
          }

        // see if the underlying subscriber is an agent, AQ or JMS subscriber
        // cn   : for AQ subscribers, cn is of the format agent:address:protocol

        if ((obj_typ.toLowerCase()).equals(AGENT_TYPE) ||
            (obj_typ.toLowerCase()).equals(AQSUB_TYPE) ||
            (obj_typ.toLowerCase()).equals(JMSUB_TYPE))
          {
            // cn is needed for agent, aq_subscriber and jms_subscriber types, and a missing cn
            // throws NullPointerException.
            String cn = (String)attrs.get("cn").get();

            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "cn " + cn);

            // NOTE: cn is of the format JMS-Subscriber.Agent:Address:protocol  
            //       in the case of JMS subscribers and,
            //       Agent:Address:protocol in the case of queue subscribers
            int idx1 = 0;        // idx1 and idx2 store the index of ':'
            int idx2 = 0;        // idx3 stores the indx of first '.'
            // For JMS subscribers idx3 skips the prefix up to and including the first '.'. With no
            // '.' present, indexOf returns -1, so idx3 becomes 0 and the whole prefix is kept.
            int idx3 = 0;
            if ((obj_typ.toLowerCase()).equals(JMSUB_TYPE))
              idx3 = cn.indexOf('.')+1;
            
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "idx3 " + idx3);
            // get the agent name

            idx1 = cn.indexOf (':');
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "idx1 " + idx1);

            // get the agent address
            idx2 = (idx1 == -1) ? -1 : cn.indexOf(':',idx1+1);

            // get the protocol 
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "idx2 " + idx2);

            // idx3 is never -1 once it has been incremented, so only a missing second ':' rejects
            // the cn. Example: "A:B:3" gives idx1=1 and idx2=3.
            if (idx2 == -1 || idx3 == -1)
            {
              AQjmsOracleDebug.trace(3,
                                     "AQjmsSubscriberFactory.getObjectInstance", 
                                   "attribute cn is of bad format " + cn);
              return null;
            }
            // An empty agent part (cn starting with ':') leaves ag_name as null or as the value
            // from an earlier call, because these are instance fields that are not reset.
            if (idx1 > 0)
            {
              ag_name = cn.substring (idx3,idx1);
            }
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "ag_name " + ag_name);
            // Adjacent colons ("A::3") leave address unset, since idx2 - idx1 equals 1.
            if (idx2 - idx1 > 1)
            {
              address  = cn.substring (idx1 + 1, idx2);
            }
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "address " + address);
            // Text after the second ':' must be a decimal integer; otherwise Integer.valueOf
            // throws an unchecked NumberFormatException that is not mapped to a JMSException.
            if (idx2 < (cn.length()-1))
            {
              String pro = cn.substring (idx2 + 1, cn.length());
              AQjmsOracleDebug.trace(3,
                                     "AQjmsSubscriberFactory.getObjectInstance", 
                                     "pro " + pro);
              protocol = (Integer.valueOf(pro)).intValue();
            }
          }

        // A special check is made if the object is an agent, we don't want
        // to create the subscriber, we just return the agent

        if ((obj_typ.toLowerCase()).equals(AGENT_TYPE))
          {



            // For agents the pointer attribute is read as the certificate, and it may be absent.
            Attribute cer_atr = attrs.get("orclDBAQPointerAttr");
            if (cer_atr == null)
              {
                AQjmsOracleDebug.trace(3,
                                       "AQjmsSubscriberFactory.getObjectInstance", 
                                       "certificate = null "); 
              }
            else
              {
                certificate = (String)cer_atr.get(); 
                AQjmsOracleDebug.trace(3,
                                       "AQjmsSubscriberFactory.getObjectInstance", 
                                       "certificate " + certificate); 
              }
            // The agent is built from the parsed cn only; the certificate is recorded in the field
            // but not passed to it.
            AQjmsAgent agent = new AQjmsAgent(ag_name, address, protocol);
            AQjmsOracleDebug.trace(4,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "Agents exit");
            return (Object) agent;
                
          }
 
        if ((obj_typ.toLowerCase()).equals(AQSUB_TYPE))
        {
          Attribute gen_attr = attrs.get("orclDBAQGeneric");
          
          String val=null; 

          // A missing orclDBAQGeneric attribute makes gen_attr null, so this loop throws
          // NullPointerException.
          for (int i=0; i<gen_attr.size(); i++)
          {
            val = (String)gen_attr.get(i);
            AQjmsOracleDebug.trace(3,
                                   "AQjmsSubscriberFactory.getObjectInstance", 
                                   "val " + val);
            if (val.toLowerCase().startsWith(RULE_ATTR))
            {
              // Skips the prefix plus one separator character. Example: "rule=x>1" gives "x>1". A
              // value equal to "rule" alone throws StringIndexOutOfBoundsException.
              rule = val.substring(RULE_ATTR.length()+1);
              AQjmsOracleDebug.trace(3,
                                     "AQjmsSubscriberFactory.getObjectInstance", 
                                     "rule " + rule);
            }
            else if (val.toLowerCase().startsWith(TRANS_ATTR))
            {
              transformation = val.substring(TRANS_ATTR.length()+1);
              AQjmsOracleDebug.trace(3,
                                     "AQjmsSubscriberFactory.getObjectInstance", 
                                     "transformation " + transformation);
            }
          }
          AQjmsOracleDebug.trace(4,
                                 "AQjmsSubscriberFactory.getObjectInstance", 
                                 " Subscriber exit");
          // An AQ subscriber is parsed into the rule and transformation fields, but the method
          // still returns null.
          return null; 
        }
      }
    catch (NamingException e)
      {
        AQjmsOracleDebug.traceEx(3,
                                 "AQjmsSubscriberFactory.getObjectInstance", 
                                 e);
        // throwEx always throws, so control never reaches the trailing exit trace from this path.
        AQjmsError.throwEx(205, e);
      }
    catch (SQLException sql_ex)
      {
        AQjmsOracleDebug.traceEx(3,
                                 "AQjmsSubscriberFactory.getObjectInstance", 
                                 sql_ex);
        throw new AQjmsException(sql_ex);
      }


    AQjmsOracleDebug.trace(4,
                           "AQjmsSubscriberFactory.getObjectInstance", 
                           "exit");

    // Reached when the resolved type is not one of the handled ones.
    return null;
  }

} /* end of class AQjmsSubscriberFactory */
