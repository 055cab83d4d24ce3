/*
 * Top-level composite for Salesforce binder health with two children. The "connection" child is
 * built from the gRPC channel state of the shared SFDCPubSub on each request. The "bindings" child
 * holds the per-topic listener and publisher groups.
 */
package com.jalverex.connector.core.io.health;

import com.jalverex.connector.core.io.sfdc.SFDCPubSub;

import io.grpc.ConnectivityState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;

/**
 * Aggregates CompositeHealthContributor that will provide a list of HealthContributors
 * to an actuator.
 *
 */
public class SFDCHealthIndicator implements  CompositeHealthContributor {
    /**
     * Created once in the constructor and returned as-is; it rebuilds its own groups on each
     * request.
     */
    private final SFDCBindingContributor bindingContributor;
    private final SFDCPubSub sfdcPubSub;

    // Constants
    private static final String BINDINGS = "bindings";
    private static final String CONNECTION = "connection";


    public SFDCHealthIndicator(SFDCPubSub sfdcPubSub) {
        this.sfdcPubSub = sfdcPubSub;
        this.bindingContributor = new SFDCBindingContributor(sfdcPubSub);
    }

    @Override
    public HealthContributor getContributor(String name) {
        HealthContributor contributor;
        switch(name) {
            case BINDINGS:
                contributor = bindingContributor;
                break;
            case CONNECTION:
                contributor = createConnectionHealthIndicator();
                break;
            // Null for any name other than the two constants, meaning not found.
            default:
                contributor = null;
        }
        return contributor;
    }

    /**
     * Connection comes first, then bindings.
     */
    @Override
    public Iterator<NamedContributor<HealthContributor>> iterator() {
        List<NamedContributor<HealthContributor>> contributors = new ArrayList<>();
        // Always include connection health
        contributors.add(NamedContributor.of(CONNECTION, createConnectionHealthIndicator()));
        contributors.add(NamedContributor.of(BINDINGS, bindingContributor));
        return contributors.iterator();
    }

    /**
     * READY and IDLE count as UP. Any other state, such as TRANSIENT_FAILURE, gives DOWN with a
     * code like "Channel state: TRANSIENT_FAILURE".
     */
    private SFDCConnectionHealthIndicator createConnectionHealthIndicator() {
        SFDCConnectionHealthIndicator connectionHealth = new SFDCConnectionHealthIndicator("sfdc-channel", CONNECTION);

        ConnectivityState channelState = sfdcPubSub.getChannelConnectivityState();
        if (channelState == ConnectivityState.READY || channelState == ConnectivityState.IDLE) {
            connectionHealth.buildHealthUp();
        } else {
            connectionHealth.buildHealthDown("Channel state: " + channelState.name());
        }

        return connectionHealth;
    }

}
