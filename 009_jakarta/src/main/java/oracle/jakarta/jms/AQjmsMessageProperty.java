/*
 * Maps the database object type SYS.AQ$_JMS_MESSAGE_PROPERTY, which has thirteen attributes, to a
 * Java object through the Oracle JDBC custom-data interfaces. The values live in an
 * OracleDataMutableStruct built from a per-slot type table and sub-factories, which convert the
 * recipient-list, sender and signature slots. The shared instance, built with init false, serves
 * as the factory. Its create method wraps either a driver struct or another property object, and
 * the protected overload lets a caller supply the instance to fill. Each accessor uses one fixed
 * slot from 0 to 12, the same order in which the full constructor calls the setters.
 */
package oracle.jakarta.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jakarta.AQ.AQSignature;
import oracle.jdbc.OracleTypes;

public class AQjmsMessageProperty implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory, oracle.jdbc.internal.ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTY";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  protected oracle.jpub.runtime.OracleDataMutableStruct _struct;
  
  /**
   * Thirteen JDBC type codes in attribute order, one for each slot used by the accessors.
   */
  private static int[] _sqlType =  { 4, 4, 4, 12, 4, 2003, 12, 91, 4, 2002, -2, 2002, 12 };
  /**
   * Only slots 5, 9 and 11 get factories from the static block; every other slot has none.
   */
  private static oracle.jdbc.OracleDataFactory[] _factory = new oracle.jdbc.OracleDataFactory[13];

  static
  {
    _factory[5] = AQjmsRecipients.getOracleDataFactory();
    _factory[9] = AQjmsAgent.getFactory();
    _factory[11] = AQjmsSignature.getFactory();
  }
  
  /**
   * Built with init false, so it has no struct and is meant for its create method.
   */
  protected static final AQjmsMessageProperty _AQjmsMessagePropertyFactory = new AQjmsMessageProperty(false);
  
  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsMessagePropertyFactory;
  }

  /**
   * With init false, _struct stays null until create or shallowCopy assigns one, and any accessor
   * called before that throws NullPointerException.
   */
  protected AQjmsMessageProperty(boolean init)
  {
    if (init)
      {
        _struct = new oracle.jpub.runtime.OracleDataMutableStruct(new Object[13], _sqlType, _factory);
      }
  }

  public AQjmsMessageProperty()
  {
    this(true);
  }

  public AQjmsMessageProperty(Integer priority, Integer delay, Integer expiration, 
                           String correlation, Integer attempts, 
                           AQjmsRecipients recipientList,
                           String exceptionQueue, Timestamp eTime, 
                           Integer state, AQjmsAgent sid,
                           byte [] oid, AQjmsSignature signature, 
		 	   String trxgroup) throws SQLException
  {
    // Allocates the empty thirteen-slot struct first, because every setter below writes into it.
    this(true);
 
    setPriority( priority);
    setDelay( delay);
    setExpiration( expiration);
    setCorrelation( correlation);
    setAttempts( attempts);
    setRecipientList( recipientList); 
    setExceptionQueue( exceptionQueue);
    setEnqueueTime( eTime);
    setState( state);
    setSenderId(sid);
    setOriginalMsgid( oid);
    setSignature(signature);
    setTransactionGroup(trxgroup);
  }

  public Object toJDBCObject(Connection c) throws SQLException
  {
    return _struct.toJDBCObject( c, _SQL_NAME);
  }
  
  public oracle.jdbc.OracleData create(Object data, int sqlType) 
        throws SQLException
  {
     return create( null,  data,  sqlType);
  }

  /**
   * Fills prop when one is given, otherwise a new instance with no struct. A property object
   * passed as data is shared through shallowCopy. Any other value is cast to OracleStruct, so a
   * value of another type throws ClassCastException.
   */
  protected oracle.jdbc.OracleData create( AQjmsMessageProperty prop, 
                                           Object data, int sqlType) 
        throws SQLException
  {
     if (data == null) return null;
     if (prop == null)
        prop = new AQjmsMessageProperty(false);
     if (data instanceof AQjmsMessageProperty)
        prop.shallowCopy(((AQjmsMessageProperty)data));
     else
        prop._struct = 
           new oracle.jpub.runtime.OracleDataMutableStruct((oracle.jdbc.OracleStruct)data,
                              _sqlType, _factory);
     return prop;
  }

  /**
   * Shares the source struct by reference, so changes through either object show in both.
   */
  void shallowCopy(AQjmsMessageProperty d) throws SQLException
  {
     _struct = d._struct;
  }
  
  public Integer getPriority() throws SQLException
  {
      Integer priority = null;
      Object obj = _struct.getAttribute(0);
      // Numeric slots may come back as BigDecimal and are narrowed with intValue, so 4 gives
      // Integer 4 and 4.6 gives 4; delay, expiration, attempts and state follow the same rule.
      if (obj instanceof BigDecimal)
         priority = new Integer(((BigDecimal)obj).intValue());
      else
         priority = (Integer)obj; 

      return  priority;
  }
  public void setPriority(Integer priority) throws SQLException
  {
      _struct.setAttribute(0, priority);
   }
  public Integer getDelay() throws SQLException
  {
      Integer delay = null;
      Object obj = _struct.getAttribute(1);
      if (obj instanceof BigDecimal)
         delay = new Integer(((BigDecimal)obj).intValue());
      else
         delay = (Integer)obj;
      return  delay;
   }
  public void setDelay(Integer delay) throws SQLException
  {
      _struct.setAttribute(1, delay);
   }
  public Integer getExpiration() throws SQLException
  {
      Integer expiration = null;
      Object obj = _struct.getAttribute(2);
      if (obj instanceof BigDecimal)
         expiration = new Integer(((BigDecimal)obj).intValue());
      else
         expiration = (Integer)obj;

      return  expiration;
   }
  public void setExpiration(Integer expiration) throws SQLException
  {
      _struct.setAttribute(2, expiration);
   }
  public String getCorrelation() throws SQLException
  {
      // A plain cast with no conversion; a null slot returns null.
      return  (String) _struct.getAttribute(3);
   }
  public void setCorrelation(String correlation) throws SQLException
  {
      _struct.setAttribute(3, correlation);
   }
  public Integer getAttempts() throws SQLException
  {
      Integer attempts = null;
      Object obj = _struct.getAttribute(4);
      if (obj instanceof BigDecimal)
         attempts = new Integer(((BigDecimal)obj).intValue());
      else
         attempts = (Integer)obj;

      return  attempts;
   }
  public void setAttempts(Integer attempts) throws SQLException
  {
      _struct.setAttribute(4, attempts);
   }
  public AQjmsRecipients getRecipientList() throws SQLException
  {
      return  (AQjmsRecipients) _struct.getAttribute(5);
   }
  public void setRecipientList(AQjmsRecipients recipientList) throws SQLException
  {
      _struct.setAttribute(5, recipientList);
   }
  public String getExceptionQueue() throws SQLException
  {
      return  (String) _struct.getAttribute(6);
   }
  public void setExceptionQueue(String exceptionQueue) throws SQLException
  {
      _struct.setAttribute(6, exceptionQueue);
   }
  public Timestamp getEnqueueTime() throws SQLException
  {
      return  (Timestamp) _struct.getAttribute(7);
   }
  public void setEnqueueTime(Timestamp enqueueTime) throws SQLException
  {
      _struct.setAttribute(7, enqueueTime);
   }
  public Integer getState() throws SQLException
  {
      Integer state = null;
      Object obj = _struct.getAttribute(8);
      if (obj instanceof BigDecimal)
         state = new Integer(((BigDecimal)obj).intValue());
      else
         state = (Integer)obj;

      return  state;
   }
  public void setState(Integer state) throws SQLException
  {
      _struct.setAttribute(8, state);
   }
  public AQjmsAgent getSenderId() throws SQLException
  {
      return  (AQjmsAgent) _struct.getAttribute(9);
   }
  public void setSenderId(AQjmsAgent senderId) throws SQLException
  {
      _struct.setAttribute(9, senderId);
   }
  public byte[] getOriginalMsgid() throws SQLException
  {
      return  (byte []) _struct.getAttribute(10);
   }
  public void setOriginalMsgid(byte[] originalMsgid) throws SQLException
  {
      _struct.setAttribute(10, originalMsgid);
   }
  /**
   * Reads slot 11 up to three times. Because the test compares the exact class name, a subclass of
   * AQSignature is not converted and reaches the plain cast instead.
   */
  public AQjmsSignature getSignature() throws SQLException
  {
      // A signature read through the AQ layer is converted to its JMS form
      if (_struct.getAttribute(11) != null &&
          _struct.getAttribute(11).getClass().getName().equals
          ("oracle.jakarta.AQ.AQSignature"))
      {
          // Copies the six signature fields into a new AQjmsSignature; the stored attribute stays
          // an AQSignature.
          AQjmsSignature jmssig = new AQjmsSignature();

          AQSignature aqsig = (AQSignature) _struct.getAttribute(11);
          jmssig.setSignature(aqsig.getSignature());
          jmssig.setCanalgo(aqsig.getCanalgo());
          jmssig.setDigalgo(aqsig.getDigalgo());
          jmssig.setSigalgo(aqsig.getSigalgo());
          jmssig.setCertificate(aqsig.getCertificate());
          jmssig.setDigval(aqsig.getDigval());
          return jmssig;
      }
      else 
          return  (oracle.jakarta.jms.AQjmsSignature) _struct.getAttribute(11);
   }
  public void setSignature(AQjmsSignature signature) throws SQLException
  {
      // Stores the JMS form as given, with no conversion to AQSignature.
      _struct.setAttribute(11, signature);
   }
  public String getTransactionGroup() throws SQLException
  {
      return (String) _struct.getAttribute(12);
   }
  public void setTransactionGroup(String transactionGroup) throws SQLException
  {
      _struct.setAttribute(12, transactionGroup);
   }
  
}
