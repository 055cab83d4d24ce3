// Stand-in for the SAP Integration Suite iFlow monitor: records each published event in order, and keeps
// the latest status per endpoint URI, as the monitor's display would show it.
package com.sap.it.api.adapter.iflowmonitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.Endpoint;

public class RecordingIFlowMonitorService implements IFlowMonitorService {
  private final List<EventDetails> events = new ArrayList<>();
  private final Map<String, EventStatus> statusByEndpoint = new ConcurrentHashMap<>();

  @Override
  public synchronized void publishEvent(Endpoint endpoint, EventDetails eventDetails) {
    events.add(eventDetails);
    statusByEndpoint.put(endpoint.getEndpointUri(), eventDetails.getEventStatus());
  }

  public synchronized List<EventDetails> getEvents() {
    return new ArrayList<>(events);
  }

  public EventStatus getStatus(Endpoint endpoint) {
    return statusByEndpoint.get(endpoint.getEndpointUri());
  }
}
