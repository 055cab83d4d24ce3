// Stand-in for the SAP Integration Suite iFlow monitoring event status.
package com.sap.it.api.adapter.iflowmonitoring;

public enum EventStatus {
  OK, ERROR
}
