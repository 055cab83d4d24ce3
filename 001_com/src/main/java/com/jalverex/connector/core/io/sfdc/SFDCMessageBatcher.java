/*
 * Collects outgoing Salesforce events into a list and hands them in bulk to a BatchProcessor,
 * together with the fixed topic. A batch is flushed in two ways: addMessage flushes on the
 * caller's thread once the list reaches batchSize, and a background thread started by the
 * constructor flushes whatever is waiting once batchTimeout milliseconds pass after the last add
 * or flush. A ReentrantLock guards the list and lastProcessTime. The callback runs while that lock
 * is held, so adds wait during a flush. stop() must be called to end the background thread.
 */
package com.jalverex.connector.core.io.sfdc;

import com.salesforce.eventbus.protobuf.ProducerEvent;
import com.salesforce.eventbus.protobuf.PublishRequest;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFDCMessageBatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(SFDCMessageBatcher.class);
    private final String id;
    private final List<SFDCMessage> batch;
    private final int batchSize;
    private final long batchTimeout;
    private final Lock lock;
    private final BatchProcessor<SFDCMessage> callback;
    private final String topic;
    /**
     * Loop condition for the poller; it is set true before the thread starts and set false by
     * stop().
     */
    AtomicBoolean running = new AtomicBoolean(false);
    private Thread batchThread;
    /**
     * Starts at 0, so the poller's first check passes at once and finds the list empty. After that
     * it holds the time of the latest add or flush.
     */
    private long lastProcessTime;
    /**
     * True while addMessage is flushing a full batch; the poller skips its timeout check while it
     * is set.
     */
    AtomicBoolean processBatchRequired = new AtomicBoolean(false);
    
    public SFDCMessageBatcher(String id, String topic, int batchSize, long batchTimeout, BatchProcessor<SFDCMessage> callback) {
        this.id = id;
        this.topic = topic;
        this.batch = new ArrayList<>();
        this.batchSize = batchSize;
        this.batchTimeout = batchTimeout;
        this.lock = new  ReentrantLock();
        this.callback = callback;
        running.set(true);
        startBatchThread();
    }

    private void startBatchThread() {
        batchThread = new Thread(() -> {
            while (running.get()) {
                long currentTime = System.currentTimeMillis();
                // With batchTimeout 5000 and a single add at t=0, checks run every 100 ms and the
                // flush happens on the first check at or after t=5000, so a message can wait
                // slightly longer than the timeout.
                if ((currentTime - lastProcessTime) >= batchTimeout && !processBatchRequired.get()) {
                    try {
                        processBatch();
                    } catch (RuntimeException e) {
                        LOGGER.error("Adapter {} batch processing failed.", id, e);
                    }
                }
                try {
                    Thread.sleep(100); // Sleep for a short duration before checking again
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The loop still ends only when running is false,
                    // which stop() sets before interrupting.
                    Thread.currentThread().interrupt();
                }
            }
        });
        batchThread.start();
    }

    public void addMessage(ProducerEvent producerEvent, PublishAcknowledgmentCallback publishAcknowledgmentCallback) {
    	this.processBatchRequired.set(false);
    	SFDCMessage sfdcMessage = new SFDCMessage(producerEvent, publishAcknowledgmentCallback);
        lock.lock();
        try {
            batch.add(sfdcMessage);
            // Each add resets the timer, so the timeout counts from the newest message, not the
            // oldest.
            lastProcessTime = System.currentTimeMillis();
            LOGGER.trace("Adapter {} Message added to batch.", id);
            if (batch.size() >= batchSize) {
            	this.processBatchRequired.set(true);
            }
        } finally {
            lock.unlock();
        }
        // The flush runs after the unlock, and processBatch takes the lock again. With batchSize
        // 10, for example, the tenth add triggers it here on the caller's thread.
        if(this.processBatchRequired.get()) {
	        processBatch();
	        LOGGER.trace("Adapter {} Message added to batch.", id);
	    }
        this.processBatchRequired.set(false);
    }

    private void processBatch() {
        lock.lock();
        try {
            if (!batch.isEmpty()) {
                try {
                    // The callback gets a copy, so clearing the list below does not change what it
                    // received.
                    callback.process(new ArrayList<>(batch), this.topic);
                } finally {
                    // Clearing in finally means a callback that throws still empties the list;
                    // those messages are not passed to the callback again.
                    batch.clear();
                    lastProcessTime = System.currentTimeMillis();
                }
            }
        } finally {
            lock.unlock();
        }
        
    }
    
    /**
     * Discards queued messages without passing them to the callback, and restarts the timeout.
     */
    public void clearBatch() {
    	lock.lock();
        batch.clear();
        lastProcessTime = System.currentTimeMillis();
        lock.unlock();
    }
    
    public int getMessageCountInBatch() {
    	return this.batch.size();
    }

    /**
     * Ends the poller and waits for it to finish; messages still in the list are neither flushed
     * nor cleared.
     */
    public void stop() {
        running.set(false);
        if (batchThread != null) {
            batchThread.interrupt();
            try {
                batchThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Pairs one payload with its acknowledgment callback. Exactly one of producerEvent and
     * publishRequest is set, depending on the constructor, and the other is null; addMessage
     * builds only the ProducerEvent form.
     */
    public static class SFDCMessage {
        private final ProducerEvent producerEvent;
        private final PublishRequest publishRequest;
        private final PublishAcknowledgmentCallback publishAcknowledgmentCallback;

        public SFDCMessage(ProducerEvent producerEvent, PublishAcknowledgmentCallback callback) {
        	this.producerEvent = producerEvent;
        	this.publishAcknowledgmentCallback = callback;
        	this.publishRequest = null;
        }
        
        public SFDCMessage(PublishRequest publishRequest, PublishAcknowledgmentCallback callback) {
        	this.publishRequest = publishRequest;
        	this.publishAcknowledgmentCallback = callback;
        	this.producerEvent = null;
        }
        
        
        public ProducerEvent getProducerEvent() {
            return producerEvent;
        }
        
        public PublishRequest getPublishRequest() {
            return publishRequest;
        }
        

        public PublishAcknowledgmentCallback getPublishAcknowledgmentCallback() {
            return publishAcknowledgmentCallback;
        }
    }

    @FunctionalInterface
    public interface BatchProcessor<T> {
        void process(List<SFDCMessage> items, String topic);
    }

}
