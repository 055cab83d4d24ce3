package com.jalverex.connector.sapis;

import com.jalverex.connector.sapis.converter.SmfTypeConverter;
import com.jalverex.connector.sapis.util.LogWrapper;

import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.impl.UriEndpointComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the component that manages {@link SolacePubSubPlusEndpoint}.
 */
public abstract class SolacePubSubPlusComponent extends UriEndpointComponent {
    private static final Logger LOG = LoggerFactory.getLogger(
        SolacePubSubPlusComponent.class);

    /**
     * Constructor for the SolacePubSubPlusComponent instance.
     * @param endpointClass the endpoint class
     */
    public SolacePubSubPlusComponent(
        Class<? extends SolacePubSubPlusEndpoint> endpointClass) {
        super(endpointClass);
    }

    /**
     * Constructor for the SolacePubSubPlusComponent instance.
     * @param context the CamelContext instance
     * @param endpointClass the endpoint class
     */
    public SolacePubSubPlusComponent(CamelContext context,
        Class<? extends SolacePubSubPlusEndpoint> endpointClass) {
        super(context, endpointClass);
    }

    /**
     * Abstract method to handle subclass endpoint
     * creation instances.
     * @param uri the uri string
     * @param remaining the remaining string
     * @return SolacePubSubPlusEndpoint instance
     * @throws Exception may be thrown
     */
    abstract protected SolacePubSubPlusEndpoint
        createEndpointInstance(String uri, String remaining)
        throws Exception;

    /* (non-Javadoc)
     * @see org.apache.camel.impl.UriEndpointComponent#createEndpoint(java.
     * lang.String, java.lang.String, java.util.Map)
     */
    @Override
    protected Endpoint createEndpoint(String uri, String remaining,
        Map<String, Object> parameters)
        throws Exception {
        // Type converters are added to the CamelContext registry on each endpoint creation, before
        // the endpoint exists, so SMF conversions are available when it is used.
        getCamelContext().getTypeConverterRegistry()
            .addTypeConverters(new SmfTypeConverter());

        LogWrapper.INFO.log(LOG, "Creating {} endpoint",
                this.getClass().getSimpleName());
        // use helper method to create new endpoint instance from subclass
        Endpoint endpoint = createEndpointInstance(uri, remaining);

        // set any specified properties on new endpoint instance
        setProperties(endpoint, parameters);

        return endpoint;
    }
}
