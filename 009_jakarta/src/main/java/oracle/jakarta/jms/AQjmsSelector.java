package oracle.jakarta.jms;

import jakarta.jms.InvalidSelectorException;
import jakarta.jms.JMSException;

import java.io.StringReader;

import oracle.jdbc.util.RepConversion;

/**
 * Message Selector Object:
 * Accepts a Selector String. Parses the string invoking the parser
 * jtt and building the correct selector object based upon result. 
 */

class AQjmsSelector {
  /**
   * Kept as given; the parsed result is stored in rule, adt_rule, sel_corr_id or sel_msg_id.
   */
  String   selector;          // Original input selector string
  String    rule;             // Rule string
  String    sel_corr_id;      // Correlation ID string
  byte[]    sel_msg_id;       // message ID String
  /**
   * 0 means no special selector; 20 correlation id, 30 message id, 10 topic rule, 40 ADT topic
   * rule, 50 queue rule.
   */
  int       sel_type;         // Selector Type
  String    adt_rule;         // adt selector string
  /**
   * Passed to the rule parser for every payload type except 4, which uses its sharded setup.
   */
  boolean   compliant = false;// AQjmsParser <compliant> value for subscriber selector

  private AQjmsDestination destination = null;
  
  /*
   * Constructor:
   * Parse the selector String and build the correct selector object
   * based upon the destination type and payload type.
   */

  AQjmsSelector(String selector, 
		      int  dest_type, 
		      int  dest_pload_type, 
		      short clientVersion,
		      AQjmsDestination destination) throws JMSException
  {
    // Defaults compliant to true.
    this(selector, dest_type, dest_pload_type, clientVersion, true, destination);
  }

  AQjmsSelector(String selector, 
		      int  dest_type, 
		      int  dest_pload_type, 
		      short clientVersion,
		      boolean compliant) throws JMSException
  {
    // No destination is kept on this path.
    this(selector, dest_type, dest_pload_type, clientVersion, compliant, null);
  }
    
  AQjmsSelector(String selector, 
		      int  dest_type, 
		      int  dest_pload_type, 
		      short clientVersion,
		      boolean compliant,
		      AQjmsDestination destination) throws JMSException
  {
    // Every other field is reset before parsing, so the result depends only on the arguments given
    // here.
    this.destination = destination;
    boolean is82compatible=false;

    // set the type
    sel_type = 0;

    // set selector string
    this.selector = selector;
    
    // Initialize other parameters
    this.sel_corr_id = null;
    this.sel_msg_id  = null;
    this.adt_rule    = null;
    this.compliant   = compliant;
    
    // Decides whether a queue selector may fall back to rule parsing when dequeue-selector parsing
    // fails or finds no id.
    is82compatible = AQjmsInterOp.is82compatible(clientVersion);

    AQjmsOracleDebug.trace(4, "AQjmsSelector-constructor", "entry");
    AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
          "selector: " + selector 
          + " dest_type: " + dest_type 
          + " dest_pload_type: " + dest_pload_type);
 
    // Payload type 4: parse the selector as a rule and return.
    // No other selector parsing required.
    if (dest_pload_type == 4)
    {
      // Payload type 4 skips the destination-type check, so any dest_type is accepted here.
      AQjmsSelCnd(selector, dest_type, dest_pload_type);
      return;
    }

    // If the destination is ADT_PAYLOAD
    if (dest_pload_type == 2)
    {
      // if destination is an ADT queue
      if (dest_type == 10)
      {
        // For an ADT queue the selector is used as the rule as is.
        // Don't do any further processing of rule.
        AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
          "adt_type - dest=QUEUE" );

        // The selector is taken as the rule with no parsing and no length check.
        sel_type = 50;
        rule     = selector;
      }
      else 
      {
        // Length-checked and stored unparsed in adt_rule; rule stays null.
        this.setAdtRule(selector);
        sel_type = 40;
      }
      return;
    }

    // Only 10 (queue) and 20 (topic) are accepted; anything else ends in an error.
    if (dest_type == 10)
    {
      
      // If this is a >= 8.2 client and the selector refers neither to
      // JMSCorrelationID nor to JMSMessageID, parse it as a rule.
      //
      // Otherwise try it as a DequeueSelector. If that fails and the
      // client is 8.2 compatible try it as a rule, else throw the exception.

      if ( is82compatible && 
           selector.indexOf(  "JMSCorrelationID")  == -1 &&
           selector.indexOf(  "JMSMessageID")      == -1 )
      {
        // Neither id name appears, so the dequeue-selector parser is never tried.
        AQjmsSelCnd(selector, dest_type, dest_pload_type);
      }
      else
      {
        // The ';' appended below terminates the input for the dequeue-selector grammar.
        try 
        {
           // attempt to parse as a DequeueSelector type
           sel_type = parseDeqSelector(selector + ";", dest_type);
        }
        catch (InvalidSelectorException ipe) 
        {
          // check if this is an 8.2 client, if it is we will
          // try to parse it as a Rule (==property syntax)
          if ( is82compatible) 
          {
            AQjmsSelCnd(selector, dest_type, dest_pload_type);
          }
          else // throw the exception as is
          {
            // Without 8.2 compatibility a malformed queue selector is not retried as a rule.
            throw ipe;
          }
        }

        // It parsed as a dequeue selector but was neither a message id
        // nor a correlation id selector: for an 8.2 client parse it as a rule
        if ( is82compatible && sel_type == 0)
        {
            // sel_type 0 means the dequeue parse found neither id; the rule parse then sets
            // sel_type to 50.
            AQjmsSelCnd(selector, dest_type, dest_pload_type);
        }  

        AQjmsOracleDebug.trace(5,"AQjmsSelector-constructor", 
          "Prior v8.2:\nselector_type: "+ sel_type 
          + "   sel_msg_id: "+ sel_msg_id
          + "   sel_corr_id: "+ sel_corr_id);
      }
    }
    else if (dest_type == 20)
    {
      AQjmsSelCnd(selector, dest_type, dest_pload_type);
    }
    else
    {
      AQjmsOracleDebug.trace(3,"AQjmsSelector-constructor", 
        "INTERNAL_ERROR - invalid destination type");
      // Reports an invalid destination type.
      AQjmsError.throwEx(122, 
                     "Invalid destination type");
    }

    AQjmsOracleDebug.trace(5,"AQjmsSelector-constructor",
                           getTrace());
    AQjmsOracleDebug.trace(4, "AQjmsSelector-constructor", "exit");
  }

  /**
   * Parses selector into rule and sets sel_type to 50 for queues or 10 for topics; any id already
   * parsed is left in its field.
   */
  private void AQjmsSelCnd(String selector, 
		      int  dest_type, 
		      int  dest_pload_type) throws JMSException
  {
    if (sel_type != 0)
    {
      AQjmsOracleDebug.trace(5, "AQjmsSelector.AQjmsSelCnd",
                         "sel_type: " + sel_type);
      AQjmsOracleDebug.trace(5, "AQjmsSelector.AQjmsSelCnd",
                         "dest_type: " + dest_type);
      AQjmsOracleDebug.trace(5, "AQjmsSelector.AQjmsSelCnd",
                         "dest_pload_type: " + dest_pload_type);
    }

    // First, invoke the parser to parse the selector string into rule.

    try {
      // The ';' terminates the input for the rule grammar.
      rule = parseRule(selector + ";", dest_pload_type);
    } catch (TokenMgrError terr) {
      AQjmsOracleDebug.traceErr(3,"Token Mgr Error - Invalid selector",
                             terr);
      // A token error becomes an InvalidSelectorException with the error as cause.
      AQjmsError.throwInvalidSelectorEx(159,
                                    "Token Mgr Error", terr);
    }

    if (rule != null)
    {
      AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
       "rule_len: " + rule.length());
      AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor", 
       "rule: " + rule);
    }

    // Check to ensure that the rule is less than the maximum
    // rule length - 32767 characters.

    if ( rule.length() > AQjmsConstants.MAX_RULE_SIZE)
    {
      AQjmsError.throwInvalidSelectorEx(159,
                        "Rule Parse error - exceeded 32767 characters" );
    }

    // Queues get selector type 50, topics get 10

    sel_type = (dest_type == 10) ?
                    50 : 
                    10;
  }

  /*
   * Parse a dequeue selector and return its selector type:
   * 30 for a JMSMessageID selector, 20 for a JMSCorrelationID selector,
   * 0 otherwise.
   */
  public int parseDeqSelector(String parser_input, int dest_type) 
		 throws JMSException  
  {
    AQjmsDeqSel	parser = null;	    // Parser JTT Object
    String  	expr;		          // Selected header field name
    int    	retval=0;  

    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseDeqSelector", "entry");

    // Get the parser instantiated
    parser = new AQjmsDeqSel(new StringReader(parser_input));

    try 
    {
      // invoke the parser selection
      expr  =  parser.DequeueSelector();

      AQjmsOracleDebug.trace(5, "AQjmsSelector.parseDeqSelector",
                             "expr: " + expr );

      // Determine the kind of selection predicate
      if ( expr.equals("JMSMessageID"))
      {
        retval     = 30;
        // Message id is kept as raw bytes, printed via bArray2String for tracing.
        sel_msg_id = parser.msg_id;

        AQjmsOracleDebug.trace(5, "AQjmsSelector.parseDeqSelector",
                             "sel_msg_id: " + RepConversion.bArray2String(sel_msg_id));
      } 
      else if (expr.equals("JMSCorrelationID"))
      {
        retval      = 20;
        sel_corr_id = parser.corr_id;

        AQjmsOracleDebug.trace(5, "AQjmsSelector.parseDeqSelector",
               "sel_corr_id: " + sel_corr_id );
      } else retval = 0;
    }  
    // Rethrow parse failures as invalid selector exceptions
    // with the cause linked.
    catch (ParseException pe) {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSelector.parseDeqSelector- parseEx", pe);
      AQjmsError.throwInvalidSelectorEx(159,
                              "Selector Parse error", pe);
    }
    catch (TokenMgrError terr) {
      AQjmsOracleDebug.traceErr(3,
        "AQjmsSelector.parseDeqSelector- TokenMgrErr", terr);
      AQjmsError.throwInvalidSelectorEx(159,
                              "Selector Parse error: " + terr.getMessage(),
                              terr);
    }
 
    AQjmsOracleDebug.trace(5, "AQjmsSelector.parseDeqSelector", "sel_type" + retval);
    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseDeqSelector", "exit");

    return  retval;
  }

 /*
  *   Parse the selector into a subscriber rule.
  */

  String parseRule(String parser_input, int dest_pload_type) 
		 throws JMSException
  {
    AQjmsParser  parser = null;     // Rule Parser object
    String  rule      = null;       // Returnd rule from parse..

    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule", "entry");

    // Get the parser instantiated
    parser = new AQjmsParser(new StringReader(parser_input));

    // now tell the parser what kind of payload message we have..
    parser.setDestPayloadType(dest_pload_type);
    // For JMS sharded destinations initialize the parser accordingly.
    if (dest_pload_type == 4)
    {
      parser.initForJmsSharded();
      AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule", "parser.initForJmsSharded() for JMS sharded destination");
    }
    else
    {
      // Otherwise pass the compliant setting on to the parser.
      parser.setCompliant(this.compliant);
      AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule","set the <compliant> of AQjmsParser to:"+compliant);
    }

    try 
    {
      // Start up the rule parsing..
      rule = parser.SubscriberRule();
      
      AQjmsOracleDebug.println("\nMessage parsed successfully");
    }

    // Rethrow parsing exceptions as invalid selector exceptions.
    catch (ParseException pe)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsSelector.parseRule - parseEx", pe);
      // Only ParseException is converted here; callers handle TokenMgrError.
      AQjmsError.throwInvalidSelectorEx(159,
                                  "Rule Parse error", pe);
    }

    AQjmsOracleDebug.trace(5, "AQjmsSelector.parseRule", "rule: " + rule);
    AQjmsOracleDebug.trace(4, "AQjmsSelector.parseRule", "exit");

    return rule;
  }

  /*
   * Accessors
   */
  String getSelectorString()
  {
    return selector;
  }

  int getSelectorType()
  {
    return sel_type;
  }

  String getRule()
  {
    return rule;
  }

  String getSelectorCorrelationId()
  {
    return sel_corr_id;
  }

  /**
   * The returned array is the stored reference, so changes to it show in this object.
   */
  byte[] getSelectorMessageId()
  {
    return sel_msg_id;
  }

  String getAdtRule()
  {
    return adt_rule;
  }

  void setAdtRule(String selector) throws JMSException 
  { 
    // Same 32767-character limit as rules.
    if ( selector.length() > AQjmsConstants.MAX_RULE_SIZE)
    {
      AQjmsError.throwInvalidSelectorEx(159,
              "Adt Selector Parse error - exceeded 32767 characters" );
    }

    adt_rule = selector;

    AQjmsOracleDebug.trace(5, 
      "AQjmsSelector.setAdtRule", 
      "adt_rule: " + adt_rule);
  } 

  String getTrace()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("[AQjmsSelector]");
    buf.append("\n  selector         : "+selector);
    buf.append("\n  rule             : "+rule);
    buf.append("\n  sel_corr_id      : "+sel_corr_id);
    buf.append("\n  adt_rule         : "+adt_rule);
    buf.append("\n  sel_msg_id       : "+
                    AQjmsMessage.ByteArraytoString(sel_msg_id));
    buf.append("\n  sel_type         : "+sel_type);
    buf.append("\n");

    return buf.toString();
  }
}
