package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.jdbc.internal.JMSConsumerExceptionEvent;
import oracle.jdbc.internal.JMSConsumerExceptionListener;

/**
 * Receives consumer exception events from the JDBC layer and forwards them
 * to the exception listener of the session.
 *
 */
public class AQjmsConsumerExceptionListener implements JMSConsumerExceptionListener{
  
  AQjmsNtfRegistration ntfReg;
  AQjmsSession session;
  
  // 2: events are forwarded, 1: consumer/destination events are suppressed,
  // 0: all events are ignored
  int state;
  
  // Note that for a given consumer exception, only one exception will be
  // notified since the state is readjusted to prevent further exceptions
  // from being notified.
  
  
  public  AQjmsConsumerExceptionListener( AQjmsNtfRegistration _ntfReg, AQjmsSession _session){
    ntfReg = _ntfReg;
    session = _session;
    state = 2;
  }

  /**
   * The listener stops forwarding after its first event: closed and not-found events set state to
   * 1, and server-unreachable sets it to 0.
   */
  public synchronized void onConsumerException( JMSConsumerExceptionEvent evnt )
  {
    if ( state == 0 ) return;
    // forward the consumer exception
    switch( evnt.getType() ) {
      // Holds the session lock while it checks the other listeners, so their state cannot change
      // part way through.
      case 1: // server not reachable
        synchronized( session ) {
          raiseServerNotReachableException( session, evnt );
          break;
        }
      case 2: // consumer closed
              raiseConsumerClosedException( session, evnt.getCause() );
              break;
      case 3: // destination not found
              raiseDestinationClosedException( session, evnt.getCause() );
              break;
    }
  }
        
    boolean isActive(){
      return (state != 0);
    
    }
      
   void disable(){
      state = 1;
          
  }
  
  
  void raiseConsumerClosedException( AQjmsSession session, String cause ){
      // Events after the first are dropped, so the session listener hears about a given consumer
      // only once.
      if( state != 2 ) return;
      disable();
      JMSException cce = new AQjmsConsumerClosedException(cause, AQjmsConstants.CONSUMER_CLOSE_ERR);
      session.getExceptionListener().onException( cce);
  }
  
  void raiseDestinationClosedException( AQjmsSession session, String cause ){
      if( state != 2 ) return;
      disable();
      JMSException dce = new AQjmsDestinationClosedException(cause, AQjmsConstants.DEST_CLOSE_ERR);
      session.getExceptionListener().onException( dce );
  }
  
  /**
   * Called while holding the session lock.
   */
  private void raiseServerNotReachableException( AQjmsSession session, 
                                             JMSConsumerExceptionEvent evnt ){
    
    // This listener goes inactive before the scan, so it does not count itself as active.
    state = 0;
    
    // don't raise the exception if there is any active consumer exception listeners
    ArrayList<AQjmsConsumerExceptionListener> excpListenerList = session.getConsumerExcpLsnrList();
    Iterator<AQjmsConsumerExceptionListener> lsnrIter= excpListenerList.iterator();
    while( lsnrIter.hasNext() ) {
      AQjmsConsumerExceptionListener excpListener = lsnrIter.next();
      // If any other listener is still active, this one stays silent, so only the last active
      // listener reports the outage.
      if( excpListener.isActive() )
      // don't need to throw the error here.
      return;
    }
    
    // raise the exception:
    JMSException excp = new AQjmsServerNotReachableException(evnt.getCause(), AQjmsConstants.SERVER_NOT_AVAILABLE); 
    // The list is cleared before the report goes to the session listener, so the listeners are
    // dropped even if that call throws.
    session.getConsumerExcpLsnrList().clear();
    session.getExceptionListener().onException( excp);
  }
  
  
}
