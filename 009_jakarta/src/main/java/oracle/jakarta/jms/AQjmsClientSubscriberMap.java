package oracle.jakarta.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;

import java.util.Hashtable;

/**
 * Process-wide map from client ID to a table of subscriber name to entry; every method except
 * unsubscribeClientSubscriber holds mapLock.
 */
class AQjmsClientSubscriberMap {

    // key is the Client ID
    // value is a Hashtable of subscriber_name->AQjmsCliSubMapEntry
    private static Hashtable m_clientMap = new Hashtable();

    /*
     * Mutex guarding the client subscriber map.
     */
    private static Object mapLock = new Object();

   /*
     * Returns the mutex for the Client Subscriber HASH
     */
    static Object getMapLock()
    {
      return mapLock;
    }

   
    /*
     * Inserts the subscriber_name,topic,selector,noLocal in the
     * client side hash map. This method throws an exception if
     * there's such an active subscriber.
     */
    static AQjmsCliSubMapEntry 
      createClientSubscriber(String client_id, String subscriber_name,
			     Topic topic, 
			     String selector, boolean noLocal,
			     String connection_id, String transformation)
      throws JMSException {

      AQjmsCliSubMapEntry mapObject;

      synchronized (mapLock) {

	// Unquoted names are uppercased so lookups ignore case; quoted names keep their case, here and
	// in the other methods.
	if (!AQjmsUtil.doubleQuoted(subscriber_name))
	  subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	// The Hashtable entry is not in hashtable
	if (clientHash == null) {

	  // add new Hashtable.
	  clientHash = new Hashtable();
	  m_clientMap.put(client_id, clientHash);
	  mapObject = new AQjmsCliSubMapEntry(1, topic, selector, 
					      noLocal, connection_id,
					      transformation);
	  clientHash.put(subscriber_name, mapObject);
	  // A null return means a brand-new subscription with nothing previous to reconcile.
	  return null;
	}

	// lookup the Subscription
	mapObject = (AQjmsCliSubMapEntry)clientHash.get(subscriber_name);
      
	// Not found? Then add Subscription
	if (mapObject == null) {
	  mapObject = new AQjmsCliSubMapEntry(1, topic, selector, 
					      noLocal, connection_id,
					      transformation);
	  clientHash.put(subscriber_name, mapObject);
	  return null;
	}

	/*
	 * There's such a Subscription. If it's still being used,
	 * this call is an error.
	 */
	if (mapObject.m_activeCount > 0) {
	  // A subscription already active under this client ID cannot be created again.
	  AQjmsError.throwEx(230);
	  return null;
	}

	// Not active? Then replace it with an active one
	clientHash.put(subscriber_name,
		       new AQjmsCliSubMapEntry(1, topic, selector, 
					       noLocal, connection_id,
					       transformation));

	// The inactive entry is returned so the caller can compare its topic and selector, or put it
	// back with recoverClientSubscriber.
	return mapObject; // the previous, inactive entry
      }

    } /* end createClientSubscriber() */


    /*
     * Increments active_count of a matching existing subscription.
     */
    static AQjmsCliSubMapEntry 
      addClientSubscriber(String client_id, String subscriber_name,
			     Topic topic) throws JMSException {

      AQjmsCliSubMapEntry mapObject = null;

      synchronized (mapLock) {

        if (!AQjmsUtil.doubleQuoted(subscriber_name))
          subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	// The Hashtable entry is not in hashtable
	if (clientHash == null) return null;

	// lookup the Subscription
	mapObject = (AQjmsCliSubMapEntry)clientHash.get(subscriber_name);
      
	// Not found, or not a match.
	if (mapObject == null || 
	         !AQjmsUtil.topicEquals((AQjmsDestination) topic, 
					(AQjmsDestination) mapObject.m_topic)) 
	  return null;

        // Only a subscription on the same topic is reused; a different topic returns null and the
        // count is left unchanged.
        mapObject.m_activeCount++;
	return mapObject;

      } // end synchronized map Lock

    } /* end addClientSubscriber() */
    
    
    /*
     * Get the Client Subscriber information
     */

    static AQjmsCliSubMapEntry getClientSubscriber(String client_id,String subscriber_name)
    {
      AQjmsCliSubMapEntry clientSubscriber=null;
	  synchronized (mapLock)
	{

	  if (!AQjmsUtil.doubleQuoted(subscriber_name))
	    subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	  Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	// The Hashtable entry is not in hashtable
	  if (clientHash == null) return null;

	// lookup the Subscription
	  clientSubscriber = (AQjmsCliSubMapEntry)clientHash.get(subscriber_name);

	  return (clientSubscriber);
	}
    }

    /**
     * Overwrites any entry under the name and creates the client table if needed, so it can
     * restore an entry returned by createClientSubscriber.
     */
    static void recoverClientSubscriber(String client_id,String subscriber_name,AQjmsCliSubMapEntry recoverObject)
{
      synchronized (mapLock) 
	{

	  if (!AQjmsUtil.doubleQuoted(subscriber_name))
	    subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	  Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	// The Hashtable entry is not in hashtable
	  if (clientHash == null) 
	  {

	  // add new Hashtable.
	    clientHash = new Hashtable();
	    m_clientMap.put(client_id, clientHash);
	  }

	  clientHash.put(subscriber_name, recoverObject);
	}
    }

	/**
	 * Removes the Client Subscriber on client side hashTable.
	 * It returns the removed MapEntry from the hash.
	 */
	static AQjmsCliSubMapEntry  removeClientSubscriber(String client_id, String subscriber_name)
   {
      AQjmsCliSubMapEntry subscribeObject;

	  synchronized (mapLock) 
	{

	  if (!AQjmsUtil.doubleQuoted(subscriber_name))
	    subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	  Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);
      
	// The Hashtable entry is not in hashtable
	  if (clientHash == null) return null;
  
	// lookup the Subscription and delete from hash
	  subscribeObject = (AQjmsCliSubMapEntry)clientHash.remove(subscriber_name);

	  return subscribeObject;
	} /* end sync lock */

    } /* end removeClientSubscriber() */


    /*
     * Decrements the active count. If it drops to zero and
     * FREE_CLOSED_SUB is set, it deletes the entry instead.
     */
    static boolean deactivateClientSubscriber(String client_id,
						 String subscriber_name) {

      AQjmsCliSubMapEntry mapEntry = null;

      synchronized (mapLock) {

        if (!AQjmsUtil.doubleQuoted(subscriber_name))
          subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	if (clientHash == null) return false;
    
	// lookup the Subscription
	mapEntry = (AQjmsCliSubMapEntry)clientHash.get(subscriber_name);

	if (mapEntry == null) return false;

	// See if it's not already inactive.
	if (mapEntry.m_activeCount > 0) mapEntry.m_activeCount--;

	// With FREE_CLOSED_SUB the inactive entry is dropped; otherwise it stays with count 0 so a
	// later create finds it. The result is true whenever an entry existed.
	if (AQjmsConstants.FREE_CLOSED_SUB
	    && mapEntry.m_activeCount == 0)
	    mapEntry = (AQjmsCliSubMapEntry)clientHash.remove(subscriber_name);

	return true;

      } /* end sync lock */

    } /* end deactiveClientSubscriber() */

    /*
     * Client hash only needs to remove the entry. It'll verify
     * if it has "something" in the hash, even if that's deactivated.
     */
    static boolean unsubscribeClientSubscriber(String client_id,
					       String subscriber_name)
        throws JMSException {

        // Reads and removes without mapLock, so callers must hold getMapLock() themselves if other
        // threads can change the map.
        AQjmsCliSubMapEntry mapEntry = null;

        // No lock here.

        if (!AQjmsUtil.doubleQuoted(subscriber_name))
          subscriber_name = subscriber_name.toUpperCase();

	// lookup hash for that client_id.
	Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	if (clientHash == null) return false;
    
	// lookup the Subscription
	mapEntry = (AQjmsCliSubMapEntry)clientHash.get(subscriber_name);

	if (mapEntry == null) return false;

	// Just a check. Make sure it's already inactive.
	if (mapEntry.m_activeCount > 0) 
	  AQjmsError.throwEx(230);

        mapEntry = (AQjmsCliSubMapEntry)clientHash.remove(subscriber_name);

	return true;

    } /* end unsubscribeClientSubscriber() */


    /**
     * Removes the Client from the Hash IFF it's empty.
     */
    static void removeClientID(String client_id) {
   
      synchronized (mapLock) {

        // lookup hash for that client_id.
	Hashtable clientHash = (Hashtable)m_clientMap.get(client_id);

	// A non-empty table is kept; an unknown ID just makes the remove a no-op.
	if ((clientHash == null) || (clientHash.size() == 0))
	  clientHash = (Hashtable)m_clientMap.remove(client_id);

      } // end sync

    } /* end removeClientID() */

} /* end class AQjmsClientSubscriberMap */
