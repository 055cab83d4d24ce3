/*
 * Solace connection that authenticates with the endpoint's password on top of the common JCSMP
 * properties built by the base class. connect and close are synchronized and delegate to the base
 * class's initConnection and closeConnection.
 */
package com.jalverex.connector.sapis.connection;

import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.XMLMessageProducer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicAuthProviderSolaceConnection extends SolaceConnection {
    private final static Logger LOG = LoggerFactory.getLogger(BasicAuthProviderSolaceConnection.class);
    private final JCSMPProperties jcsmpProperties;

    public BasicAuthProviderSolaceConnection(SolacePubSubPlusEndpoint endpoint) {
        super(endpoint);
        // Properties are built once in the constructor, so connect always uses the password the
        // endpoint held at construction time.
        final JCSMPProperties properties = this.getCommonJCSMPProperties();
        properties.setProperty(JCSMPProperties.PASSWORD, endpoint.getPassword());
        jcsmpProperties = properties;
    }

    @Override
    public synchronized void connect() {
        initConnection(jcsmpProperties);
    }

    JCSMPProperties getJcsmpProperties() {
        return jcsmpProperties;
    }

    @Override
    public JCSMPSession getSession() {
        return jcsmpSession;
    }

    @Override
    public synchronized void close() {
        closeConnection();
    }

    @Override
    public XMLMessageProducer getProducer() {
        return getOrCreateProducer();
    }
}
