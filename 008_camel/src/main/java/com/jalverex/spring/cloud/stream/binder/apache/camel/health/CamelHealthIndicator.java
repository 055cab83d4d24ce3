/*
 * Turns Camel health-check results into a Spring Boot Health tree. At construction it configures
 * Camel's HealthCheckRegistry from the camel-spring-boot properties and registers the context,
 * routes, producers, consumers and registry checks. Each health() call runs every Camel check and
 * sorts each result by its check id. The context check goes onto the root, route and consumer
 * checks are grouped per binding, and producer checks and all other ids go into their own
 * sections. Any DOWN result makes the root DOWN, and an optional contributor can extend the root
 * builder before the sections are attached.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.health;

import com.jalverex.spring.cloud.stream.binder.apache.camel.properties.CamelBinderProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.health.HealthCheck;
import org.apache.camel.health.HealthCheckHelper;
import org.apache.camel.health.HealthCheckRegistry;
import org.apache.camel.health.HealthCheckRepository;
import org.apache.camel.spring.boot.actuate.health.CamelHealthCheckConfigurationProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.util.backoff.FixedBackOff;

/**
 * Provides health information about the internals of Apache Camel, grouped by
 * bindings, producers and registry.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CamelHealthIndicator implements HealthIndicator {
	private static final Logger LOGGER = LoggerFactory.getLogger(CamelHealthIndicator.class);

	private final CamelContext camelContext;
	private final CamelBinderProperties binderProperties;
	private final FixedBackOff backoff;
	private CamelAdditionalHealthIndicator additionalHealthCheck;

	private static final String ROUTE_PREFIX = "route:";
	private static final String CONSUMER_PREFIX = "consumer:";
	private static final String PRODUCER_PREFIX = "producer:";

	public CamelHealthIndicator(
			CamelContext camelContext,
			CamelBinderProperties binderProperties,
			CamelHealthCheckConfigurationProperties healthProperties) {

		this.camelContext = camelContext;
		this.binderProperties = binderProperties;

		// A configured value of 0 means no limit. For example, interval 5000 with 0 attempts gives
		// FixedBackOff(5000, Long.MAX_VALUE), while 3 attempts gives FixedBackOff(5000, 3).
		long reconnectAttemptsUntilDown = binderProperties.getHealthCheck().getReconnectAttemptsUntilDown();
		backoff = new FixedBackOff(
				binderProperties.getHealthCheck().getInterval(),
				reconnectAttemptsUntilDown == 0 ? Long.MAX_VALUE : reconnectAttemptsUntilDown);

		init(healthProperties);
	}

	// Setup is skipped only for an explicit enabled=false; a null config is replaced by default
	// properties and setup continues.
	private void init(CamelHealthCheckConfigurationProperties config) {
		if (config != null && config.getEnabled() != null && !config.getEnabled()) {
			return;
		}

		if (config == null) {
			config = new CamelHealthCheckConfigurationProperties();
		}

		HealthCheckRegistry hcr = camelContext
				.getCamelContextExtension().getContextPlugin(HealthCheckRegistry.class);
		// Without the camel-health plugin, nothing is registered. The warning is logged only when
		// health checks were explicitly enabled, so the default case stays quiet.
		if (hcr == null) {
			if (config.getEnabled() != null && config.getEnabled()) {
				LOGGER.warn("Cannot find HealthCheckRegistry from classpath. Add camel-health to classpath.");
			}
			return;
		}

		// set id
		hcr.setId("camel-spring-boot");

		if (config.getEnabled() != null) {
			hcr.setEnabled(config.getEnabled());
		}
		if (config.getExcludePattern() != null) {
			hcr.setExcludePattern(config.getExcludePattern());
		}
		if (config.getExposureLevel() != null) {
			hcr.setExposureLevel(config.getExposureLevel());
		}

		// The configured initial state is converted to a HealthCheck.State by Camel's type
		// converter.
		if (config.getInitialState() != null) {
			hcr.setInitialState(camelContext.getTypeConverter().convertTo(HealthCheck.State.class, config.getInitialState()));
		}

		// health-check: context
		if (hcr.isEnabled()) {
			HealthCheck hc = (HealthCheck) hcr.resolveById("context");
			if (hc != null) {
				hcr.register(hc);
			}
		}
		// health-check: routes controller
		if (hcr.isEnabled()) {
			// Uses the repository already registered under this id if there is one, otherwise
			// resolves one by id. Its enabled flag is overridden only when the matching property
			// is set.
			HealthCheckRepository hc = hcr.getRepository("routes").orElse((HealthCheckRepository) hcr.resolveById("routes"));
			if (hc != null) {
				if (config.getRoutesEnabled() != null) {
					hc.setEnabled(config.getRoutesEnabled());
				}
				hcr.register(hc);
			}
		}
		// health-check: producers
		if (hcr.isEnabled()) {
			HealthCheckRepository hc = hcr.getRepository("producers").orElse((HealthCheckRepository) hcr.resolveById("producers"));
			if (hc != null) {
				if (config.getProducersEnabled() != null) {
					hc.setEnabled(config.getProducersEnabled());
				}
				hcr.register(hc);
			}
		}
		// health-check: consumers
		if (hcr.isEnabled()) {
			HealthCheckRepository hc = hcr.getRepository("consumers").orElse((HealthCheckRepository) hcr.resolveById("consumers"));
			if (hc != null) {
				if (config.getConsumersEnabled() != null) {
					hc.setEnabled(config.getConsumersEnabled());
				}
				hcr.register(hc);
			}
		}
		// health-check: registry
		if (hcr.isEnabled()) {
			HealthCheckRepository hc = hcr.getRepository("registry").orElse((HealthCheckRepository) hcr.resolveById("registry"));
			if (hc != null) {
				if (config.getRegistryEnabled() != null) {
					hc.setEnabled(config.getRegistryEnabled());
				}
				hcr.register(hc);
			}
		}
	}

	// Entry point called by the actuator; each call reruns every Camel check, because nothing is
	// cached between calls.
	public Health health() {
		LOGGER.debug("Performing health check");
		return doHealthCheck();
	}

	private enum HealthCheckType {
		CONTEXT, ROUTE, CONSUMER, PRODUCER, REGISTRY
	}

	// Classifies a check id. Exactly "context" is CONTEXT; the prefixes route:, consumer: and
	// producer: select their types; every other id falls to REGISTRY. The id must be non-null, and
	// doHealthCheck only ever passes String ids.
	private static HealthCheckType getHealthCheckType(String id) {
		if ("context".equals(id)) {
			return HealthCheckType.CONTEXT;
		}
		if (id.startsWith(ROUTE_PREFIX)) {
			return HealthCheckType.ROUTE;
		}
		if (id.startsWith(CONSUMER_PREFIX)) {
			return HealthCheckType.CONSUMER;
		}
		if (id.startsWith(PRODUCER_PREFIX)) {
			return HealthCheckType.PRODUCER;
		}
		return HealthCheckType.REGISTRY;
	}

	// Collects route and consumer results per binding, keyed by the last '/'-separated segment of
	// the id after its prefix. It reports DOWN as soon as any added item is DOWN.
	private static class BindingHealthBuilder extends Health.Builder {
		private final Map<String, CamelHealthIndicator.Binding> bindings = new HashMap<>();

		BindingHealthBuilder() {
			up();
		}

		@Override
		public Health build() {
			bindings.forEach((id, binding) -> withDetail(id, binding.build()));
			return super.build();
		}

		/**
		 * Example: "route:in/orders" is stripped to "in/orders", split into [in, orders] and
		 * stored under binding "orders" with path "in/orders". An id with no '/', such as
		 * "consumer:orders", yields one segment and is dropped, though doHealthCheck has already
		 * counted its status toward the root.
		 */
		void addBindingItem(String path, Health item) {
			HealthCheckType healthCheckType = getHealthCheckType(path);
			if (healthCheckType == HealthCheckType.CONSUMER) {
				path = path.substring(CONSUMER_PREFIX.length());
			} else if (healthCheckType == HealthCheckType.ROUTE) {
				path = path.substring(ROUTE_PREFIX.length());
			}
			String bindingId = getBindingId(path);
			if (bindingId == null) {
				return;
			}
			Binding binding = bindings.get(bindingId);
			if (binding == null) {
				binding = new Binding();
				bindings.put(bindingId, binding);
			}
			binding.addItem(healthCheckType, path, item);
			if (item.getStatus().equals(Status.DOWN)) {
				down();
			}
		}

		private String getBindingId(String id) {
			String[] strings = id.split("/");
			if (strings.length <= 1) {
				return null;
			}
			return strings[strings.length - 1];
		}
	}

	// Health for one binding, holding its route and consumer results keyed by path; it starts UP
	// and turns DOWN once any added item is DOWN.
	private static class Binding extends Health.Builder {
		private final Map<String, Health> routes = new HashMap<>();
		private final Map<String, Health> consumers = new HashMap<>();

		Binding() {
			up();
		}

		/**
		 * Both detail maps are always written, so a binding with only routes still shows an empty
		 * consumers map.
		 */
		@Override
		public Health build() {
			withDetail("routes", routes);
			withDetail("consumers", consumers);
			return super.build();
		}

		void addItem(HealthCheckType healthCheckType, String path, Health item) {
			if (healthCheckType == HealthCheckType.ROUTE) {
				routes.put(path, item);
			} else if (healthCheckType == HealthCheckType.CONSUMER) {
				consumers.put(path, item);
			}
			if (item.getStatus().equals(Status.DOWN)) {
				down();
			}
		}
	}

	// Runs all Camel checks through HealthCheckHelper and fills four builders, each of which
	// starts UP.
	protected Health doHealthCheck() {

		Collection<HealthCheck.Result> camelHealth = HealthCheckHelper.invoke(camelContext);

		Health.Builder rootBuilder = new Health.Builder().up(); // context
		BindingHealthBuilder bindingBuilder = new BindingHealthBuilder(); // bindings
		Health.Builder registryBuilder = new Health.Builder().up(); // registry
		Health.Builder producerBuilder = new Health.Builder().up(); // producers

		for (HealthCheck.Result item : camelHealth) {
			Map<String, Object> details = item.getDetails();

			// results without a string id are skipped
			Object idObj = details.get("check.id");
			if (idObj == null || !(idObj instanceof String)) {
				continue;
			}
			String id = (String) idObj;

			// id-type
			HealthCheckType healthCheckType = getHealthCheckType(id);
			// actual health
			Health itemHealth = new Health.Builder().withDetails(details).status(item.getState().toString()).build();
			// The item status is built from the name of Camel's state, such as UP, DOWN or
			// UNKNOWN, so only a DOWN state matches here; UNKNOWN lowers no builder.
			if (Status.DOWN.equals(itemHealth.getStatus())) {
				// any failing check marks the root health down
				rootBuilder.down();
			}

			switch (healthCheckType) {
			case CONTEXT:
				rootBuilder.withDetail(id, itemHealth);
				break;
			case ROUTE:
			case CONSUMER:
				bindingBuilder.addBindingItem(id, itemHealth);
				break;
			// Producer and registry sections track their own status, so a DOWN producer shows DOWN
			// both in its section and at the root.
			case PRODUCER:
				producerBuilder.withDetail(id, itemHealth);
				if (Status.DOWN.equals(itemHealth.getStatus())) {
					producerBuilder.down();
				}
				break;
			case REGISTRY:
				registryBuilder.withDetail(id, itemHealth);
				if (Status.DOWN.equals(itemHealth.getStatus())) {
					registryBuilder.down();
				}
				break;
			default:
				break;
			}
		}

		// The contributor gets the root builder after all Camel results are added and may return a
		// different builder. The bindings, producers and registry sections are then attached to
		// whatever builder it returns.
		if (additionalHealthCheck != null) {
			rootBuilder = additionalHealthCheck.healthCheck(rootBuilder);
		}

		// Each section's build() runs here; for bindings, this is when the per-binding details are
		// attached.
		rootBuilder.withDetail("bindings", bindingBuilder.build());
		rootBuilder.withDetail("producers", producerBuilder.build());
		rootBuilder.withDetail("registry", registryBuilder.build());

		Health health = rootBuilder.build();
		LOGGER.debug("Performed camel binder health check: current health: {}", health.getStatus());
		return health;
	}

	// Set after construction by the health configuration; if it is never set, no contributor is
	// applied.
	public void setAdditionalHealthChecks(CamelAdditionalHealthIndicator additionalHealthCheck) {
		this.additionalHealthCheck = additionalHealthCheck;
	}
}
