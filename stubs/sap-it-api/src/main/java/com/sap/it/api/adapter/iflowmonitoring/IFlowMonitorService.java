// Stand-in for the SAP Integration Suite iFlow monitor, to which adapters report their endpoint's state.
package com.sap.it.api.adapter.iflowmonitoring;

import org.apache.camel.Endpoint;

public interface IFlowMonitorService {
  void publishEvent(Endpoint endpoint, EventDetails eventDetails);
}
