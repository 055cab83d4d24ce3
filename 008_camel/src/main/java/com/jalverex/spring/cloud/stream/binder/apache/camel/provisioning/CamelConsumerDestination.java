/*
 * Describes a provisioned consumer destination. It holds the trimmed name, the route info for its
 * inbound route and the route info for its error route, all passed in by the provisioning
 * provider.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import lombok.Getter;

import org.springframework.cloud.stream.provisioning.ConsumerDestination;

public class CamelConsumerDestination implements ConsumerDestination {

    private final String destinationName;
    @Getter
    private final CamelRouteInfo camelRouteInfo;
    @Getter
    private final CamelRouteInfo camelErrorRouteInfo;

    public CamelConsumerDestination(String destinationName, CamelRouteInfo camelRouteInfo, CamelRouteInfo camelErrorRouteInfo) {
        // trim() throws on a null name. Leading and trailing spaces never reach getName.
        this.destinationName = destinationName.trim();
        this.camelRouteInfo = camelRouteInfo;
        this.camelErrorRouteInfo = camelErrorRouteInfo;
    }

    public String getName() {
        return destinationName;
    }

    @Override
    public String toString() {
        // Only the name is printed; the route info is left out.
        final StringBuffer sb = new StringBuffer("CamelConsumerDestination{");
        sb.append("destinationName='").append(destinationName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
