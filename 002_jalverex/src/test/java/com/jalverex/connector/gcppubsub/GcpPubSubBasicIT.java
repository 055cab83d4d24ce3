/*
 * Runs the shared basic integration tests against the "pubsub" binder, using the Pub/Sub stub
 * server that GcpPubSubITExtension starts. Adds one check that every workflow listed by the
 * actuator endpoint reports RUNNING.
 */
package com.jalverex.connector.gcppubsub;

import com.jalverex.connector.test.AbstractBasicIT;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@ExtendWith(GcpPubSubITExtension.class)
class GcpPubSubBasicIT extends AbstractBasicIT {

	@Override
	protected String getVendorBinderName() {
		return "pubsub";
	}

	@Test
	void bothWorkflowsRun() throws Exception {
		mvc.perform(get("/actuator/workflows"))
				.andExpect(jsonPath("$[*].state").value(everyItem(is("RUNNING"))));
	}
}
