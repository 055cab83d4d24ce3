/*
 * Provisions Spring Cloud Stream destinations by adding Camel routes to one shared CamelContext.
 * Each provision call first derives a route name. It then builds route info whose route id and
 * direct: URI use the "terminal/" prefix, plus an "errorHandler/" pair for consumers. That info
 * goes to every enabled custom route builder, or to the default builder when no custom list is
 * supplied. The call returns a destination carrying the same route info. The endpoint URI provider
 * is read on each call, so replacing it affects only destinations provisioned afterwards.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelProducerProperties;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.CamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provider.DefaultCamelEndpointUriProvider;
import com.jalverex.spring.cloud.stream.binder.apache.camel.util.CamelRouteInfo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

public class CamelProvisioningProvider implements
        ProvisioningProvider<ExtendedConsumerProperties<CamelConsumerProperties>, ExtendedProducerProperties<CamelProducerProperties>> {

    private final CamelContext camelContext;
    private final List<ProducerRouteBuilder> producerRouteBuildersList;
    private final List<ConsumerRouteBuilder> consumerRouteBuildersList;
    /**
     * Default URI provider. A replacement set through the setter applies from the next provision
     * call on.
     */
    private CamelEndpointUriProvider camelEndpointUriProvider = new DefaultCamelEndpointUriProvider();

    private static final Logger LOGGER = LoggerFactory.getLogger(CamelProvisioningProvider.class);
    private static final String DE_COMPONENT_TERMINAL_PREFIX = "terminal/";
    private static final String DE_COMPONENT_ERROR_HANDLER_PREFIX = "errorHandler/";
    
    /**
     * Used only when the matching custom builder list is null or empty.
     */
    private final DefaultConsumerRouteBuilder defaultConsumerRouteBuilder = new DefaultConsumerRouteBuilder();
    private final DefaultProducerRouteBuilder defaultProducerRouteBuilder = new DefaultProducerRouteBuilder();

    public CamelProvisioningProvider(CamelContext camelContext, List<ProducerRouteBuilder> producerRouteBuildersList,
                                     List<ConsumerRouteBuilder> consumerRouteBuildersList) {
        this.camelContext = camelContext;
        this.producerRouteBuildersList = producerRouteBuildersList;
        this.consumerRouteBuildersList = consumerRouteBuildersList;
    }

    @Override
    public ProducerDestination provisionProducerDestination(final String name, final ExtendedProducerProperties<CamelProducerProperties> properties)
            throws ProvisioningException {

        LOGGER.info("Creating producer destination: '{}'", name);

        // Example: with binding name null and destination "my queue", the route name is
        // "my+queue". That gives route id "terminal/my+queue" and direct URI
        // "direct:terminal/my+queue".
        String route = createRouteName(name, properties.getBindingName());

        CamelRouteInfo camelRouteInfo = new CamelRouteInfo(DE_COMPONENT_TERMINAL_PREFIX + route, "direct:" + DE_COMPONENT_TERMINAL_PREFIX + route);

        try {
            // A non-empty custom list fully replaces the default builder. If every custom builder
            // is disabled, no route is added. Enabled builders run in list order and all receive
            // the same route info.
            if (producerRouteBuildersList != null && !producerRouteBuildersList.isEmpty()) {
                for (ProducerRouteBuilder customizer : producerRouteBuildersList) {
                    if (customizer.isEnabled()) {
                        RouteBuilder routeBuilder = customizer.configureRoute(name, properties, camelRouteInfo, camelEndpointUriProvider);
                        camelContext.addRoutes(routeBuilder);
                    }
                }
            } else {
                camelContext.addRoutes(defaultProducerRouteBuilder.configureRoute(name, properties, camelRouteInfo, camelEndpointUriProvider));
            }
        } catch (Exception e) {
            // Wraps any failure from a builder or from addRoutes. Routes added by earlier builders
            // in the loop stay in the context.
            throw new ProvisioningException("Failed to create Camel Route", e);
        }

        return new CamelProducerDestination(name, camelRouteInfo);
    }

    @Override
    public ConsumerDestination provisionConsumerDestination(final String name, final String group,
            ExtendedConsumerProperties<CamelConsumerProperties> properties) throws ProvisioningException {

        LOGGER.info("Creating consumer destination: '{}'", name);

        String route = createRouteName(name, properties.getBindingName());

        CamelRouteInfo camelRouteInfo = new CamelRouteInfo(DE_COMPONENT_TERMINAL_PREFIX + route, "direct:" + DE_COMPONENT_TERMINAL_PREFIX + route);
        // Uses the same route name under "errorHandler/", e.g. "direct:errorHandler/orders" for
        // binding "orders". The default consumer builder sends exceptions to this endpoint.
        CamelRouteInfo camelErrorRouteInfo = new CamelRouteInfo(DE_COMPONENT_ERROR_HANDLER_PREFIX + route, "direct:" + DE_COMPONENT_ERROR_HANDLER_PREFIX + route);

        try {

            // Follows the same selection rule as the producer side: enabled custom builders run in
            // order, and the default builder runs only when the list is null or empty.
            if (consumerRouteBuildersList != null && !consumerRouteBuildersList.isEmpty()) {
                for (ConsumerRouteBuilder customizer : consumerRouteBuildersList) {
                    if (customizer.isEnabled()) {
                        RouteBuilder routeBuilder = customizer.configureRoute(name, group, properties, camelRouteInfo, camelErrorRouteInfo, camelEndpointUriProvider);
                        camelContext.addRoutes(routeBuilder);
                    }
                }
            } else {
                camelContext.addRoutes(defaultConsumerRouteBuilder.configureRoute(name, group, properties, camelRouteInfo, camelErrorRouteInfo, camelEndpointUriProvider));
            }
        } catch (Exception e) {
            throw new ProvisioningException("Failed to create Camel Route", e);
        }

        return new CamelConsumerDestination(name, camelRouteInfo, camelErrorRouteInfo);
    }

    public CamelEndpointUriProvider getCamelEndpointUriProvider() {
        return camelEndpointUriProvider;
    }

    public void setCamelEndpointUriProvider(CamelEndpointUriProvider camelEndpointUriProvider) {
        this.camelEndpointUriProvider = camelEndpointUriProvider;
    }

    /**
     * A set binding name is used as given, without encoding. Otherwise the destination is
     * URL-encoded as UTF-8, so "a/b" becomes "a%2Fb" and cannot add path segments to the route id.
     * Two destinations that resolve to the same name produce the same route id.
     */
    private String createRouteName(String destination, String bindingName) {
        if (bindingName==null) {
            return URLEncoder.encode(destination, StandardCharsets.UTF_8);
        } else {
            return bindingName;
        }
    }
}
