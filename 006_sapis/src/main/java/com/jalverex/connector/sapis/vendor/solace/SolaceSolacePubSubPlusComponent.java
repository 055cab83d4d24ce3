/*
 * Solace component that hands the Solace endpoint class to the base component and creates a Solace
 * endpoint for each URI it resolves.
 */
package com.jalverex.connector.sapis.vendor.solace;

import com.jalverex.connector.sapis.SolacePubSubPlusComponent;
import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;

import org.apache.camel.CamelContext;

public class SolaceSolacePubSubPlusComponent extends SolacePubSubPlusComponent {

    public SolaceSolacePubSubPlusComponent() {
        super(SolaceSolacePubSubPlusEndpoint.class);
    }

    /**
     * Same as the no-argument constructor, but also binds the component to the given Camel
     * context.
     */
    public SolaceSolacePubSubPlusComponent(CamelContext context) {
        super(context, SolaceSolacePubSubPlusEndpoint.class);
    }

    @Override
    protected SolacePubSubPlusEndpoint createEndpointInstance(String uri, String remaining) throws Exception {
        // Passes uri and remaining through unchanged, and this component, so the endpoint is tied
        // to its factory.
        return new SolaceSolacePubSubPlusEndpoint(uri, remaining, this);
    }
}
