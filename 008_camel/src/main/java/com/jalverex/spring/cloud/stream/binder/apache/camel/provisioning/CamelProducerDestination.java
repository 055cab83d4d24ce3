/*
 * Describes a provisioned producer destination. It holds the trimmed name and the route info whose
 * direct endpoint feeds the outbound route.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import lombok.Getter;

import org.springframework.cloud.stream.provisioning.ProducerDestination;

public class CamelProducerDestination implements ProducerDestination {

    private final String destinationName;
    @Getter
    private final CamelRouteInfo camelRouteInfo;

    public CamelProducerDestination(String destinationName, CamelRouteInfo camelRouteInfo) {
        // trim() throws on a null name, so getName never returns surrounding spaces.
        this.destinationName = destinationName.trim();
        this.camelRouteInfo = camelRouteInfo;
    }

    public String getName() {
        return destinationName;
    }

    @Override
    public String getNameForPartition(int partition) {
        return destinationName;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CamelProducerDestination{");
        sb.append("destinationName='").append(destinationName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
