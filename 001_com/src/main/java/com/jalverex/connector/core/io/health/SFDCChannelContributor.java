/*
 * Exposes a fixed set of connection health indicators as named children of one composite, keyed by
 * each indicator's connection identifier. The map is built once in the constructor, so the
 * children do not change after construction.
 */
package com.jalverex.connector.core.io.health;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;

/**
 * Aggregates CompositeHealthContributor that will provide a list of HealthContributors
 * to an actuator for Salesforce topics.
 */
public class SFDCChannelContributor implements CompositeHealthContributor {
    private final Map<String, SFDCConnectionHealthIndicator> healthIndicatorMap;

    public SFDCChannelContributor(List<SFDCConnectionHealthIndicator> healthIndicators) {
        // Collectors.toMap throws IllegalStateException if two indicators share an identifier. The
        // resulting map does not promise to keep list order, so children may be listed in any
        // order.
        this.healthIndicatorMap = healthIndicators.stream()
                .collect(Collectors.toMap(
                        SFDCConnectionHealthIndicator::getConnectionIdentifier,
                        indicator -> indicator
                ));
    }

    @Override
    public HealthContributor getContributor(String connectionIdentifier) {
        // Returns null for an unknown identifier, which the actuator treats as not found.
        return healthIndicatorMap.get(connectionIdentifier);
    }

    @Override
    public Iterator<NamedContributor<HealthContributor>> iterator() {
        return healthIndicatorMap.entrySet().stream()
                .map(entry -> NamedContributor.of(entry.getKey(), (HealthContributor) entry.getValue()))
                .iterator();
    }
}
