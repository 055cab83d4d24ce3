/*
 * Reports the health of every Salesforce listener and publisher held by the shared SFDCPubSub,
 * grouped under the names "listeners" and "publishers". Each lookup or iteration rebuilds the
 * groups from the current maps returned by getAllListeners and getAllPublishers, so the report
 * reflects state at request time. When a map is empty, a shared empty SFDCChannelContributor
 * stands in. Each topic entry becomes an SFDCConnectionHealthIndicator whose status is decided by
 * its active flag and retry-cycle flag.
 */
package com.jalverex.connector.core.io.health;

import com.jalverex.connector.core.io.sfdc.SFDCPubSub;
import com.jalverex.connector.core.io.sfdc.SalesforceAsyncPublisher;
import com.jalverex.connector.core.io.sfdc.SalesforceListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;

/**
 * Health contributor for SFDC Bindings
 *
 */
public class SFDCBindingContributor implements CompositeHealthContributor {
    /**
     * Source of the listener and publisher maps; read on every health request, not cached.
     */
    private final SFDCPubSub sfdcPubSub;

    // Constants
    private static final String LISTENERS = "listeners";
    private static final String PUBLISHERS = "publishers";
    /**
     * Static and shared by both groups; built from an empty list, so it has no children.
     */
    private static final SFDCChannelContributor EMPTY_CONTRIBUTOR = new SFDCChannelContributor(new ArrayList<>());


    public SFDCBindingContributor(SFDCPubSub sfdcPubSub) {
        this.sfdcPubSub = sfdcPubSub;
    }

    @Override
    public HealthContributor getContributor(String name) {
        SFDCChannelContributor contributor;
        // Names match the keys produced by iterator; each match builds a fresh group from current
        // state.
        switch(name) {
            case LISTENERS:
                contributor = createListenersContributor();
                break;
            case PUBLISHERS:
                contributor = createPublishersContributor();
                break;
            // Null tells the actuator there is no contributor by that name.
            default:
                contributor = null;
        }
        return contributor;
    }

    /**
     * Listeners are listed before publishers; both groups are rebuilt here, independent of any
     * earlier getContributor call.
     */
    @Override
    public Iterator<NamedContributor<HealthContributor>> iterator() {
        List<NamedContributor<HealthContributor>> contributors = new ArrayList<>();

        // Listeners
        SFDCChannelContributor listenersContributor = createListenersContributor();
        if (listenersContributor != null) {
            contributors.add(NamedContributor.of(LISTENERS, listenersContributor));
        }

        // Publishers
        SFDCChannelContributor publishersContributor = createPublishersContributor();
        if (publishersContributor != null) {
            contributors.add(NamedContributor.of(PUBLISHERS, publishersContributor));
        }

        return contributors.iterator();
    }


    private SFDCChannelContributor createListenersContributor() {
        Map<String, SalesforceListener> listeners = sfdcPubSub.getAllListeners();

        if (listeners.isEmpty()) {
            return EMPTY_CONTRIBUTOR;
        }

        List<SFDCConnectionHealthIndicator> listenerHealthIndicators = new ArrayList<>();

        // Map keys are topic names and become the indicator identifiers, which
        // SFDCChannelContributor uses as child names.
        for (Map.Entry<String, SalesforceListener> entry : listeners.entrySet()) {
            SFDCConnectionHealthIndicator healthIndicator = createListenerHealthIndicator(entry.getKey(), entry.getValue());
            listenerHealthIndicators.add(healthIndicator);
        }

        return new SFDCChannelContributor(listenerHealthIndicators);
    }

    private SFDCChannelContributor createPublishersContributor() {
        Map<String, SalesforceAsyncPublisher> publishers = sfdcPubSub.getAllPublishers();

        if (publishers.isEmpty()) {
            return EMPTY_CONTRIBUTOR;
        }

        List<SFDCConnectionHealthIndicator> publisherHealthIndicators = new ArrayList<>();

        for (Map.Entry<String, SalesforceAsyncPublisher> entry : publishers.entrySet()) {
            SFDCConnectionHealthIndicator healthIndicator = createPublisherHealthIndicator(entry.getKey(), entry.getValue());
            publisherHealthIndicators.add(healthIndicator);
        }

        return new SFDCChannelContributor(publisherHealthIndicators);
    }

    /**
     * Checks run in order: active and not retrying gives UP; retrying gives DOWN with the attempt
     * number whether or not the listener is active; otherwise DOWN with INACTIVE. For example, an
     * active listener whose getCurrentRetryAttempt is 3 reports DOWN with "IN_RETRY_CYCLE -
     * Attempt 3".
     */
    private SFDCConnectionHealthIndicator createListenerHealthIndicator(String topicName, SalesforceListener listener) {
            SFDCConnectionHealthIndicator healthIndicator = new SFDCConnectionHealthIndicator(topicName, "listener");

            if (listener.isActive() && !listener.getInRetryCycle().get()) {
                healthIndicator.buildHealthUp();
            } else if (listener.getInRetryCycle().get()) {
                healthIndicator.buildHealthDown("IN_RETRY_CYCLE - Attempt " + listener.getCurrentRetryAttempt());
            } else {
                healthIndicator.buildHealthDown("INACTIVE");
            }

            return healthIndicator;

    }

    /**
     * Same three-way decision as for listeners, labelled "publisher"; here the attempt count is
     * read with get() before it is added to the message.
     */
    private SFDCConnectionHealthIndicator createPublisherHealthIndicator(String topicName, SalesforceAsyncPublisher publisher) {
            SFDCConnectionHealthIndicator healthIndicator = new SFDCConnectionHealthIndicator(topicName, "publisher");

            if (publisher.isActive() && !publisher.getInRetryCycle().get()) {
                healthIndicator.buildHealthUp();
            } else if (publisher.getInRetryCycle().get()) {
                healthIndicator.buildHealthDown("IN_RETRY_CYCLE - Attempt " + publisher.getCurrentRetryAttempt().get());
            } else {
                healthIndicator.buildHealthDown("INACTIVE");
            }

            return healthIndicator;
    }
}
