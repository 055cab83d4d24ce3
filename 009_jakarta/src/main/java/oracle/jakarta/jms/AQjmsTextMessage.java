package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.TextMessage;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

/**
 * This class implements the Jakarta JMS <code>TextMessage</code> interface.
 */
public class AQjmsTextMessage 
       extends AQjmsMessage 
       implements TextMessage 
{
   String     m_textData = null;

   /**
    * Constructs an empty AQjmsTextMessage object. 
    */
   public 
   AQjmsTextMessage() 
   {
      super(true);
      // Access mode 2 is the writable state used by every freshly created body; clearBody sets the
      // same value.
      access_mode = 2;
   }

   /**
    * Constructs a AQjmsTextMessage object with the provided 
    * java.lang.String as a payload.
    * 
    * @param session         Session to which this message belongs
    * @param payload         A java.lang.String as a payload
    */
   AQjmsTextMessage(AQjmsSession session, String payload) 
   {
      super(session, true);
      m_textData = payload;
      access_mode = 2;
   }

   /**
    * Constructs an empty AQjmsTextMessage object. 
    * @param session   Session to which this message belongs
    */
   AQjmsTextMessage(AQjmsSession session) 
   {
      super(session, true);
      access_mode = 2;
   }

   /**
    * Builds a AQjmsTextMessage object from a header message.
    * @param headerMsg      Header message
    */
   AQjmsTextMessage(AQjmsMessage headerMsg)
      throws JMSException
   {
      // The access mode is left as the header message's constructor sets it.
      super(headerMsg);
   }

   /**
    * Constructs a AQjmsTextMessage object from the message container.
    * 
    * @param session The session to which this message belongs
    * @param msgCont The AQjmsTextMessage_C message container object
    * @exception JMSException If the provided message container is invalid
    */
   AQjmsTextMessage(AQjmsSession session, AQjmsTextMessage_C msgCont) 
     throws JMSException
   {
      super(session, true);
      try {
        header_ext = msgCont.getHeader();
        readTextMessageContainer(msgCont);
      }           
      catch(SQLException sql_ex)
      {
        throw new AQjmsException(sql_ex);
      }

      // Mode 0 is set only for messages built from a dequeued container, unlike the locally
      // created ones that use 2.
      access_mode = 0;
   }

   /**
    * Constructs a AQjmsTextMessage object from the general message container.
    * 
    * @param session The session to which this message belongs
    * @param msgCont The AQjmsGenMessage_C message container object
    * @exception JMSException If the provided message container is invalid
    */
   AQjmsTextMessage(AQjmsSession session, AQjmsGenMessage_C msgCont) 
     throws JMSException
   {
      super(session, true);
      try {
        header_ext = msgCont.getHeader();
        readGenMessageContainer(msgCont);
      }           
      catch(SQLException sql_ex)
      {
        throw new AQjmsException(sql_ex);
      }

      access_mode = 0;
   }

   /**
    * Sets the String that contains the message's data.
    *
    * @param  string   The String containing the message's data.
    * @exception JMSException If the message is in read-only mode
    */
   @Override
   public void 
   setText(String string) 
      throws JMSException
   {
      // Throws error 163 when the body is read-only; otherwise a null string is accepted and
      // stored.
      if(isBodyReadOnly())
	  AQjmsError.throwMsgNotWriteableEx(163);
      m_textData = string;
   }

   /**
    * Returns the String that contains the message's data.
    *
    * @return  A string that contains the message's data.
    */
   @Override
   public java.lang.String 
   getText() 
      throws JMSException
   {
      return m_textData;
   }

  /**
   * This method can be used to return the body of the message. 
   * <P>
   * The interface used for the message body depends on the message type.
   *<p>
   *This method is used for reading byte, character and pe-populated 
   *objects from a byte, character or pe-populated message respectively.
   *
   * <br>AQjmsTextMessage.getBody(Class) supports the following:
   *<ul>
   *  <li>A String can be returned as a String or an Object.
   *</ul>
   * @param c The supported types to which the body can be assigned.
   * @return  The body of the message.
   *
   * @exception JMSException (<code>JMSException:</code> 
   * When any internal error occurs
   * encountered by the AQJMS provider. The JMSProviderException is
   * generated if there is any problem relating to
   * interaction with the AQJMS provider. Other fields in 
   * the JMSException aren't applicable to this case.)
   * @exception MessageFormatException (<code>MessageFormatException:</code> 
   * When providers were unable to 
   * save the contents of the body in the message. Examples 
   * are unsupported message body class or corrupt message.)
   */
  @Override
  public <T> T getBody(Class<T> c) 
        throws JMSException
    {
       // The unchecked cast is valid because isBodyAssignableTo only admits String or Object, or
       // any class when the text is null.
       if(isBodyAssignableTo(c))
	 return (T) getText();
       else
       {
           AQjmsError.throwEx(161);
           // Not reached, since throwEx throws; this return only satisfies the compiler.
           return null;
       }
    } 

  /**
   *This method can be used to determine the type supported 
   *for assignment of the message body.
   *
   *<br>AQjmsTextMessage.isBodyAssignableTo(Class) supports the 
   *     following:
   *<ul>
   *  <li>Can be assigned to a String
   *</ul>
   * @param c The class to which a message body will be assigned.
   * @return  True if the class is supported, else False.
   *
   * @exception JMSException(<code>JMSException:</code> 
   *            When any internal error occurs
   *            encountered by the AQJMS provider. The JMSProviderException is
   *            generated if there is any problem relating to
   *            interaction with the AQJMS provider. Other fields in the 
   *            JMSException aren't applicable to this case.)
   * @exception MessageFormatException (<code>MessageFormatException:</code> 
   * When providers were unable to 
   * save the contents of the body in the message. Examples 
   * are unsupported message body class or corrupt message.)
   */
    @Override
    public boolean 
    isBodyAssignableTo(Class c) throws JMSException
    {
      // A null body is assignable to any class, because a null value can be returned as any type.
      if((c.equals(String.class))||(c.equals(Object.class))
          ||(getText()== null))
        return true;
      else
        return false;     
    }
  /**
   *<p>
   *This method clears out the message body. The message header
   *fields and property entries aren't cleared.
   *Following this the message body is in the write-only mode.<br>
   */
   @Override
   public void 
   clearBody() throws JMSException
   {
      m_textData = null;
      setAccessMode(2);
   }

   /**
    * Retrieves the message body to be sent to the database. 
    * @param sess             The session object
    * @param useTemporaryLob  A flag to indicate whether a temporary lob
    *                         should be used to hold the payload
    * @param isBulkEnqueue    This is true if the call is part of a bulk enqueue
    * @return The user data as an OracleData object
    */
   @Override
   OracleData
   getMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                  boolean isBulkEnqueue) throws JMSException
   {
      AQjmsOracleDebug.trace(4,
                             "AQjmsTextMessage.getMessageCont", 
                             "entry");
      AQjmsTextMessage_C cont = new AQjmsTextMessage_C();

      boolean[] writeLobFlag = new boolean[1];
      // populateTextContainer reports through writeLobFlag whether the CLOB must be written after
      // enqueue; writeLob then acts on that flag.
      this.m_tempLob = AQjmsUtil.populateTextContainer(cont, header_ext, 
                                                 m_textData, sess,
                                                 useTemporaryLob, 
                                                 writeLobFlag, 
                                                 isBulkEnqueue);
      this.setWriteLobLater(writeLobFlag[0]);

      AQjmsOracleDebug.trace(4,
                             "AQjmsTextMessage.getMessageCont", 
                             "exit");
      return cont;
   }

   /**
    * Creates a general message container and initialize it with 
    * the header and the payload.
    *
    * @param sess               The session object
    * @param useTemporaryLob    A flag to indicate whether a temporary lob
    *                           should be used to hold the payload
    * @param isBulkEnqueue      This is true if the call is part of a bulk enq
    * @return                   A newly created message container object
    */
   @Override
   AQjmsGenMessage_C
   getGenMessageCont(AQjmsSession sess, boolean useTemporaryLob,
                     boolean isBulkEnqueue) throws JMSException
   {
      AQjmsOracleDebug.trace(4,
                             "AQjmsTextMessage.getGenMessageCont", 
                             "entry");
      AQjmsGenMessage_C cont = new AQjmsGenMessage_C();

      boolean[] writeLobFlag = new boolean[1];
      this.m_tempLob = AQjmsUtil.populateTextContainer(cont, header_ext, 
                                                 m_textData, sess,
                                                 useTemporaryLob, 
                                                 writeLobFlag, 
                                                 isBulkEnqueue);
      this.setWriteLobLater(writeLobFlag[0]);

      AQjmsOracleDebug.trace(4,
                             "AQjmsTextMessage.getGenMessageCont", 
                             "exit");
      return cont;
   }

   /**
    * Writes the clob to the database at the location identified by
    * the message id.
    * @param sess               The session object
    * @param dest  The destination location in the database
    * @param msgid   The message id of the message to be inserted/enqueued
    * @param isAnydataDest  Indicates whether this is as part of ANYDATA que
    *                      or not
    * @exception        JMSExceptin if an error occurs
    */
   @Override
   void
   writeLob(AQjmsSession sess, AQjmsDestination dest, byte[] msgid,
            boolean isAnydataDest)
          throws JMSException
   {
      AQjmsOracleDebug.trace(4,
                             "AQjmsTextmessage.writeLob", 
                             "entry");
      // The CLOB is written only when the container step deferred it, and this needs the message
      // id assigned at enqueue.
      if (m_writeLobLater)
        AQjmsUtil.writeClob(this.m_textData, sess, dest, msgid, 
                               isAnydataDest);
      AQjmsOracleDebug.trace(4,
                             "AQjmsTexttmessage.writeLob", 
                             "exit");

   }
 
   /**
    * Reads the message body returned by the database into the member fields
    * of the AQjmsTextMessage object
    * @param msgCont   The AQjmsTextMessage_C object that contains the
    *                   user data returned by the database
    * @exception JMSException if the provided message container is invalid
    */
   private void
   readTextMessageContainer(AQjmsTextMessage_C msgCont)
     throws JMSException
   {
      try {
        // The text comes from the inline varchar or the CLOB, chosen by getTextData using the
        // stored length.
        m_textData = AQjmsUtil.getTextData(msgCont.getTextLen(), 
                                        msgCont.getTextLob(), 
                                        msgCont.getTextVc());
      }

      catch(SQLException sqe)
      {
         throw new AQjmsException(sqe);
      }
   }

   /**
    * Reads the message body returned by the database into the member fields
    * of the AQjmsTextMessage object
    * @param msgCont   The AQjmsGenMessage_C object that contains the
    *                   user data returned by the database
    * @exception JMSException if the provided message container is invalid
    */
   private void
   readGenMessageContainer(AQjmsGenMessage_C msgCont)
     throws JMSException
   {
      try {
        m_textData = AQjmsUtil.getTextData(msgCont.getTextLen(),
                                        msgCont.getTextLob(),
                                        msgCont.getTextVc());
      }

      catch(SQLException sqe)
      {
         throw new AQjmsException(sqe);
      }
   }

  @Override
  byte[] getBytesCont() throws JMSException
  {
     byte bmessage[] = null;
     if (m_textData != null)
     {
       try{
          // UTF-8 is always supported, so the catch below cannot occur in practice; a null body
          // yields null rather than an empty array.
          bmessage =  (m_textData).getBytes("UTF-8");
     }
     catch(UnsupportedEncodingException ue)
     {
       throw new AQjmsException(ue.getMessage(),ue);
     }

   }
    return bmessage;
  }

}
