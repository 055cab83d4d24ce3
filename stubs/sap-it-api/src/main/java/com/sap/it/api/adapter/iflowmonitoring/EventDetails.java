// Stand-in for the SAP Integration Suite iFlow monitoring event an adapter publishes.
package com.sap.it.api.adapter.iflowmonitoring;

public class EventDetails {
  private String displayUrl;
  private EventStatus eventStatus;
  private Throwable exception;

  public void setDisplayUrl(String displayUrl) {
    this.displayUrl = displayUrl;
  }

  public EventStatus getEventStatus() {
    return eventStatus;
  }

  public void setEventStatus(EventStatus eventStatus) {
    this.eventStatus = eventStatus;
  }

  public Throwable getException() {
    return exception;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }
}
