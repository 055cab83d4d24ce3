package oracle.jakarta.jms;

import jakarta.jms.CompletionListener;
import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.util.ArrayList;

/**
 * Runs completion callbacks for one producer on a separate thread, in the order they were queued.
 */
public class AQjmsCompletionListenerWorker extends AQjmsObject implements Runnable {

	AQjmsProducer producer;
	ArrayList<CompletionListenerInfo> listeners;
	
	volatile boolean needToBeClosed=false;//this becomes true when close method is called
	
	Thread completionListenerThread;

	public AQjmsCompletionListenerWorker(AQjmsProducer producer) {
		super("AQjmsCompletionListenerWorker",producer);
		this.producer=producer;
		listeners=new ArrayList<CompletionListenerInfo>();
	}

	synchronized void add(AQjmsProducer producer,
	CompletionListener completionListener,Message message) throws JMSException
	{ 
		synchronized (listeners) {
			listeners.add(new CompletionListenerInfo(producer, message, completionListener));
		}
		notifyCl();
	}
	
	@Override
	public void run() {
	
		while(true){	
		// Queued callbacks are copied out and the shared list is cleared under the lock, so the
		// callbacks run without the lock and senders can keep queuing.
		ArrayList<CompletionListenerInfo> localListeners= new ArrayList<CompletionListenerInfo>();//keep completion listeners in the local arraylist so that application can add new onCompletion callback while there is already some info of completion listeners available to be notified
		
		synchronized (listeners) {
		// Only one wait per pass, so an interrupt or spurious wakeup just leads to an empty batch
		// and another pass.
		if(listeners.size()==0 && !needToBeClosed) //wait until there is completion listeners to notify
			try {
				listeners.wait();
			} catch (InterruptedException e) {
			AQjmsOracleDebug.traceEx(3, "AQjmsCompletionListenerWorker.run", e);
			}
			localListeners.addAll(listeners);
			listeners.clear();
		}
		
		for(CompletionListenerInfo lsnr:localListeners)
		try {
			// An exception from one callback is traced and does not stop the rest of the batch.
			lsnr.completionListener.onCompletion(lsnr.message);
		} catch (Exception e) {
		AQjmsOracleDebug.traceEx(3, "AQjmsCompletionListenerWorker.onCompletion", e);
		}
		
		synchronized(listeners)//there is no more onCompletion callback left to be notified and close was requested
		{
			// Close takes effect only once the queue has drained, so callbacks queued before close
			// still run.
			if(needToBeClosed==true && listeners.size()==0) // destroy the thread
			break;			
		}
		
		}		
	}
	
	private void notifyCl()
	{
		synchronized(listeners)
		{
			listeners.notifyAll();
		}
	}
	
	@Override
	public synchronized void close() {
	// The flag is set before the notify, so a waiting worker wakes and sees it.
	needToBeClosed=true;
	notifyCl();
	}
	
	void launch() throws JMSException {
		launch(null);
	}

	void launch(ThreadProxy proxy) throws JMSException {

		try {

			if (proxy == null) {
				completionListenerThread = new Thread(this);
				// A daemon thread does not keep the JVM running while waiting for callbacks.
				completionListenerThread.setDaemon(true);
				completionListenerThread.start();
			} 
			else {
				// A supplied proxy chooses how the thread is created and must return the thread it
				// starts.
				completionListenerThread = proxy.launch(this);
			}
		} 
		catch (Exception e) 
		{
			AQjmsOracleDebug.traceEx(3,
					"ListenerWorker.launch: error in staring the listening thread", e);

			AQjmsError.throwEx(237, e);
		}
	}
	
	class CompletionListenerInfo
	{
		Message message;
		CompletionListener completionListener;
		AQjmsProducer producer;
		
		public CompletionListenerInfo(AQjmsProducer producer,Message message,CompletionListener completionListener) {
		this.producer=producer; 
		this.message= message; 
		this.completionListener=completionListener; 
		}
	}
}
