/*
 * Chooses the connection subclass from the endpoint's authentication type and returns it
 * unconnected. Each constructor can already fail here; for example, OAUTH2 validation errors
 * surface as a RuntimeCamelException.
 */
package com.jalverex.connector.sapis.connection;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Creates the connection matching the endpoint's authentication type.
 */
public class SolaceConnectionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(SolaceConnectionFactory.class);

    public SolaceConnection createSolaceConnectionFactoryFor(SolacePubSubPlusEndpoint endpoint) {
        SolaceConnection solaceConnection;
        switch (endpoint.getAuthenticationType()) {
            case BASIC:
                solaceConnection = new BasicAuthProviderSolaceConnection(endpoint);
                break;
            case CLIENT_CERTIFICATE:
                solaceConnection = new ClientCertAuthProviderSolaceConnection(endpoint);
                break;
            case OAUTH2:
                solaceConnection = new OAuth2ProviderSolaceConnection(endpoint);
                break;
            // An unrecognised type is logged and then rejected with an IllegalStateException, so
            // no SolaceConnection is ever returned null.
            default:
                LOG.error("Invalid AuthenticationType = {} selected", endpoint.getAuthenticationType());
                throw new IllegalStateException(String.format("AuthenticationType = [%s] is not supported",
                        endpoint.getAuthenticationType()));
        }

        return solaceConnection;
    }
}
