package com.jalverex.connector.sapis.vendor.solace;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;

import java.net.URISyntaxException;

import org.apache.camel.spi.UriEndpoint;

/**
 * The scheme repeats AdapterMetaInfo.SCHEME as a literal because annotation values must be
 * compile-time constants in this form.
 */
@UriEndpoint(scheme = "pubsubplus-connector-sap-is", syntax = "", title = "")
public class SolaceSolacePubSubPlusEndpoint extends SolacePubSubPlusEndpoint {

	/**
	 * No-argument constructor leaves URI and component unset, so the superclass must be configured
	 * before use.
	 */
	public SolaceSolacePubSubPlusEndpoint() {
        super();
    }

    /**
     * Construct endpoint class.
     * @param endpointUri full URI for the endpoint
     * @param component factory component
     * @throws URISyntaxException if the URI cannot be parsed
     */
    public SolaceSolacePubSubPlusEndpoint(String endpointUri, SolaceSolacePubSubPlusComponent component) throws URISyntaxException {
        super(endpointUri, component);
    }

    /**
     * Called from the component's createEndpointInstance.
     * @param uri full URI
     * @param remaining remaining part of URI
     * @param component factory component
     * @throws URISyntaxException because URL parsing
     */
    public SolaceSolacePubSubPlusEndpoint(String uri, String remaining, SolaceSolacePubSubPlusComponent component) throws URISyntaxException {
        // Here remaining is the URI part after the scheme, already split off by the component, so
        // the superclass need not parse it from uri again.
        super(uri, remaining, component);
    }
}
