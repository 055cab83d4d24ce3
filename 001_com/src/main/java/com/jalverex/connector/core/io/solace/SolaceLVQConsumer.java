package com.jalverex.connector.core.io.solace;

import com.jalverex.connector.core.io.properties.SFDCConsumerProperties;
import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.ConsumerFlowProperties;
import com.solacesystems.jcsmp.EndpointProperties;
import com.solacesystems.jcsmp.FlowReceiver;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the last replay id that was saved on the broker's last value queue (LVQ) of a consumer
 * binding. The message is read without acknowledging it, so it stays on the queue; the session is
 * opened on construction and closed by close.
 */
public class SolaceLVQConsumer implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(SolaceLVQConsumer.class);
    /**
     * An empty LVQ makes getMessageFromLVQ wait this full second before it returns null.
     */
    private static final int RECEIVE_TIMEOUT_MS = 1000;
    /** Provision flag that leaves an existing queue as it is. */
    private static final long IGNORE_EXIST_ERRORS = JCSMPSession.WAIT_FOR_CONFIRM | JCSMPSession.FLAG_IGNORE_ALREADY_EXISTS;

    private final JCSMPSession session;
    private final FlowReceiver flowReceiver;

    public SolaceLVQConsumer(SolaceJavaProperties solaceJavaProperties, SFDCConsumerProperties consumerProperties)
            throws JCSMPException {
        JCSMPProperties jcsmpProperties = new JCSMPProperties();
        // The API properties go first, so the host, VPN, credentials and client name set after
        // them replace the same keys.
        solaceJavaProperties.getApiProperties().forEach(jcsmpProperties::setProperty);
        jcsmpProperties.setProperty("host", solaceJavaProperties.getHost());
        jcsmpProperties.setProperty("vpn_name", solaceJavaProperties.getMsgVpn());
        jcsmpProperties.setProperty(JCSMPProperties.USERNAME, solaceJavaProperties.getClientUsername());
        jcsmpProperties.setProperty(JCSMPProperties.PASSWORD, solaceJavaProperties.getClientPassword());
        jcsmpProperties.setProperty("client_name", solaceJavaProperties.getClientName());

        this.session = JCSMPFactory.onlyInstance().createSession(jcsmpProperties, null, null);
        // If connecting, provisioning or creating the flow fails, the session is closed before
        // rethrowing, so a failed constructor leaves no open session.
        try {
            session.connect();
            Queue lvq = JCSMPFactory.onlyInstance().createQueue(consumerProperties.getLvq());
            if (consumerProperties.getLvqProvisionMode() == SFDCConsumerProperties.LVQProvisionMode.CREATE_IF_NOT_EXISTS) {
                LOGGER.debug("Provisioning LVQ {} if it does not exist", lvq.getName());
                // Other modes use the queue as it is and do not create it.
                session.provision(lvq, new EndpointProperties(), IGNORE_EXIST_ERRORS);
            }
            ConsumerFlowProperties flowProperties = new ConsumerFlowProperties();
            flowProperties.setEndpoint(lvq);
            // With client acknowledgment and no acknowledge call, the message stays on the LVQ, so
            // the next reader gets the same replay id.
            flowProperties.setAckMode("client_ack");
            this.flowReceiver = session.createFlow(null, flowProperties);
            this.flowReceiver.start();
        } catch (JCSMPException | RuntimeException e) {
            session.closeSession();
            throw e;
        }
    }

    /**
     * @return the message on the LVQ, or null when it is empty
     */
    public BytesXMLMessage getMessageFromLVQ() throws JCSMPException {
        // receive returns null when no message arrives within the timeout.
        return flowReceiver.receive(RECEIVE_TIMEOUT_MS);
    }

    @Override
    public void close() {
        // The flow is closed before the session it belongs to.
        flowReceiver.close();
        session.closeSession();
    }
}
