package com.jalverex.connector.sapis.util;

import com.sap.it.api.ITApiFactory;
import com.sap.it.api.adapter.iflowmonitoring.EventDetails;
import com.sap.it.api.adapter.iflowmonitoring.EventStatus;
import com.sap.it.api.adapter.iflowmonitoring.IFlowMonitorService;
import com.sap.it.api.exception.InvalidContextException;

import org.apache.camel.Endpoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for publishing iFlow monitoring events to CPI. Follows Singleton pattern to ensure only one instance
 * exists per JVM.
 */
public final class IFlowMonitorUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(IFlowMonitorUtil.class);
	private static final String DISPLAY_URL = "SolacePubSubPlus";
	
	private final IFlowMonitorService monitorService;
	
	/**
	 * Private constructor to initialize the fields
	 */
	private IFlowMonitorUtil() {
		// A lookup failure is logged and leaves monitorService null, so every publish call below
		// becomes a warning-only no-op instead of failing.
		IFlowMonitorService service = null;
		try {
			service = ITApiFactory
					.getService(IFlowMonitorService.class, null);
		} catch (InvalidContextException e) {
			logger.error("Failed to initialize IFlowMonitorService: {}", e.getMessage(), e);
		}
		monitorService = service;
	}
	
	/**
	 * Holder class for lazy initialization of the singleton
	 */
	private static class LazyHolder {
		/**
		 * The holder defers construction, and with it the service lookup, until the first
		 * getInstance call; class initialisation makes it happen once per class loader.
		 */
		private static final IFlowMonitorUtil INSTANCE = new IFlowMonitorUtil();
	}
	
	/**
	 * Get or create the singleton instance
	 * @return The singleton instance of IFlowMonitorUtil
	 */
	public static IFlowMonitorUtil getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	/**
	 * Publishes an error event to CPI iFlow monitor
	 * @param endpoint The Apache Camel endpoint
	 * @param exception The exception that occurred
	 */
	public void publishErrorEvent(Endpoint endpoint, Throwable exception) {
		try {
			if (monitorService == null) {
				logger.warn("MonitorService not available, cannot publish error event");
				return;
			}
			
			EventDetails eventDetails = new EventDetails();
			eventDetails.setDisplayUrl(DISPLAY_URL);
			eventDetails.setEventStatus(EventStatus.ERROR);
			eventDetails.setException(exception);
			
			monitorService.publishEvent(endpoint, eventDetails);
			logger.debug("Published error event for endpoint: {}", endpoint);
		} catch (Exception e) {
			logger.error("Failed to publish error event", e);
		}
	}
	
	/**
	 * Publishes a success event to CPI iFlow monitor
	 * @param endpoint The Apache Camel endpoint
	 */
	public void publishOkEvent(Endpoint endpoint) {
		try {
			if (monitorService == null) {
				logger.warn("MonitorService not available, cannot publish event");
				return;
			}
			
			EventDetails eventDetails = new EventDetails();
			eventDetails.setDisplayUrl(DISPLAY_URL);
			eventDetails.setEventStatus(EventStatus.OK);
			
			monitorService.publishEvent(endpoint, eventDetails);
			logger.debug("Published {} event for endpoint: {}", EventStatus.OK, endpoint);
		} catch (Exception e) {
			logger.error("Failed to publish event", e);
		}
	}
}
