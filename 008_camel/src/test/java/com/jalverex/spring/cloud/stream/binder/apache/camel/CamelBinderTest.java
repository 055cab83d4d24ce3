/*
 * Starts one Spring Boot context in which the Camel binder ties the upper and fail functions, the
 * invalid input binding and three output bindings to direct, seda and file endpoints. The tests
 * then drive them with Camel's templates, StreamBridge and MockMvc. App supplies the functions, a
 * ConsumerRouteBuilder that swaps in a failing route for one destination, a plain route and a
 * header customizer. All tests share the context, so each uses its own destinations, and the error
 * channel subscriber added in one test stays for the rest.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.spring.cloud.stream.binder.apache.camel.outbound.OutboundMessageHeaderCustomizer;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.DefaultConsumerRouteBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.context.annotation.Bean;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.messaging.support.ErrorMessage;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.FileSystemUtils;

/**
 * Runs a Spring Cloud Stream application that binds functions and output bindings with the Camel
 * binder to plain Camel endpoints.
 */
@SpringBootTest(classes = CamelBinderTest.App.class, properties = {
		"spring.cloud.function.definition=upper;fail",
		"spring.cloud.stream.bindings.upper-in-0.destination=direct:in",
		"spring.cloud.stream.bindings.upper-out-0.destination=seda:out",
		"spring.cloud.stream.bindings.fail-in-0.destination=direct:fail",
		"spring.cloud.stream.input-bindings=invalid",
		"spring.cloud.stream.bindings.invalid.destination=direct:invalid",
		"spring.cloud.stream.output-bindings=asyncOk;asyncFail;toFile",
		"spring.cloud.stream.bindings.asyncOk.destination=seda:async",
		"spring.cloud.stream.bindings.asyncFail.destination=direct:nowhere",
		"spring.cloud.stream.bindings.toFile.destination=file:target/camel-files",
		"spring.cloud.stream.azurestorageblob.bindings.asyncOk.producer.async=true",
		"spring.cloud.stream.azurestorageblob.bindings.asyncFail.producer.async=true",
		"spring.cloud.stream.azurestorageblob.bindings.asyncFail.producer.endpoint.query-parameters.block=false",
		"spring.cloud.stream.azurestorageblob.bindings.toFile.producer.endpoint.query-parameters.fileName=$#{header.name}.txt",
		"spring.cloud.stream.azurestorageblob.bindings.toFile.producer.endpoint.query-parameters.doneFileName=RAW(done+$#{file:name})",
		"management.endpoint.health.show-details=always" })
@AutoConfigureMockMvc
class CamelBinderTest {
	private static final String PUBLISH_ACK = "solace_connector_scst_publishAcknowledgmentCallback";

	@Autowired ProducerTemplate producer;
	@Autowired ConsumerTemplate consumer;
	@Autowired StreamBridge streamBridge;
	@Autowired MockMvc mockMvc;
	@Autowired @Qualifier("errorChannel") SubscribableChannel errorChannel;

	@Test
	void functionBetweenEndpointsCarriesAndCustomizesHeaders() {
		// The h header must survive upper, which copies headers, and the customizer then derives
		// customized=h=v from it.
		producer.sendBodyAndHeader("direct:in", "hello", "h", "v");
		// Waits at most 10 seconds; receive returns null on timeout, so a missing message fails on
		// the next line with a NullPointerException.
		Exchange out = consumer.receive("seda:out", 10000);
		assertThat(out.getMessage().getBody(String.class)).isEqualTo("HELLO");
		assertThat(out.getMessage().getHeader("h")).isEqualTo("v");
		assertThat(out.getMessage().getHeader("customized")).isEqualTo("h=v");
	}

	@Test
	void failuresAreRejectedAndReachErrorChannel() {
		// Copy-on-write because the subscriber may add from another thread while the assertions
		// stream over the list.
		List<ErrorMessage> errors = new CopyOnWriteArrayList<>();
		errorChannel.subscribe(m -> errors.add((ErrorMessage) m));
		// fail throws, and the test expects send to return the exchange with an exception whose
		// message mentions rejecting, rather than the exception escaping send.
		Exchange exchange = producer.send("direct:fail", e -> e.getMessage().setBody("boom"));
		assertThat(exchange.getException()).hasMessageContaining("rejecting");
		Message<?> failed = errors.stream().map(ErrorMessage::getOriginalMessage)
				.filter(m -> m != null && "boom".equals(m.getPayload())).findFirst().orElseThrow();
		assertThat(failed.getHeaders().get("acknowledgmentCallback", AcknowledgmentCallback.class).isAcknowledged()).isTrue();
		// a source route that fails reaches the error channel through the binding's error route
		producer.send("direct:invalid", e -> e.getMessage().setBody("x"));
		// Polls until an error message arrives whose exception message is invalid x, the text
		// thrown by the route from invalidRouteBuilder.
		await().until(() -> errors.stream().anyMatch(m -> "invalid x".equals(m.getPayload().getMessage())));
	}

	@Test
	void asyncProducerCallsPublishAcknowledgmentCallback() {
		// Each binding gets its own mock, so a success and a failure cannot be confused.
		PublishAcknowledgmentCallback ok = Mockito.mock(PublishAcknowledgmentCallback.class);
		PublishAcknowledgmentCallback nok = Mockito.mock(PublishAcknowledgmentCallback.class);
		streamBridge.send("asyncOk", MessageBuilder.withPayload("a").setHeader(PUBLISH_ACK, ok).build());
		// direct:nowhere has no consumer, and with block=false the direct endpoint fails at once
		// instead of waiting for one, so nok must see onPublishFailure.
		streamBridge.send("asyncFail", MessageBuilder.withPayload("b").setHeader(PUBLISH_ACK, nok).build());
		assertThat(consumer.receiveBody("seda:async", 10000, String.class)).isEqualTo("a");
		Mockito.verify(ok, Mockito.timeout(10000)).onPublishSuccess();
		Mockito.verify(nok, Mockito.timeout(10000)).onPublishFailure(Mockito.any());
		Mockito.verify(ok, Mockito.never()).onPublishFailure(Mockito.any());
		Mockito.verify(nok, Mockito.never()).onPublishSuccess();
	}

	@Test
	void endpointUriCarriesQueryParametersRawValuesAndExpressions() throws Exception {
		Path dir = Path.of("target/camel-files");
		FileSystemUtils.deleteRecursively(dir);
		streamBridge.send("toFile", MessageBuilder.withPayload("content").setHeader("name", "a").build());
		// Read with no waiting, so the write must be done by the time send returns. The fileName
		// expression reads the name header, a, giving a.txt.
		assertThat(Files.readString(dir.resolve("a.txt"))).isEqualTo("content");
		// RAW keeps the plus sign literal instead of letting URI decoding turn it into a space,
		// and file:name resolves to a.txt, so the done file is done+a.txt.
		assertThat(dir.resolve("done+a.txt")).exists();
	}

	@Test
	void ownRoutesAreCollected() {
		assertThat(producer.requestBody("direct:own", "x", String.class)).isEqualTo("own x");
	}

	@Test
	void binderHealthShowsUnderActuatorHealth() throws Exception {
		// Details appear only because show-details=always is set in the test properties; the camel
		// component sits under binders.
		mockMvc.perform(get("/actuator/health"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.components.binders.components.camel.status").value("UP"))
				.andExpect(jsonPath("$.components.binders.components.camel.details.bindings").exists());
	}

	@SpringBootConfiguration
	@EnableAutoConfiguration
	static class App {
		@Bean
		Function<Message<String>, Message<String>> upper() {
			// copyHeaders carries h and the other input headers to the output message, which the
			// first test checks.
			return m -> MessageBuilder.withPayload(m.getPayload().toUpperCase()).copyHeaders(m.getHeaders()).build();
		}

		@Bean
		Consumer<String> fail() {
			return s -> {
				throw new IllegalStateException(s);
			};
		}

		@Bean
		ConsumerRouteBuilder invalidRouteBuilder() {
			// Delegates every destination except direct:invalid to DefaultConsumerRouteBuilder, so
			// only that binding gets the failing route below.
			return (name, group, properties, route, errorRoute, uris) -> !name.equals("direct:invalid")
					? new DefaultConsumerRouteBuilder().configureRoute(name, group, properties, route, errorRoute, uris)
					: new RouteBuilder() {
						@Override
						public void configure() {
							// handled(false) leaves the exception on the exchange while the
							// exchange is sent to the binding's error route endpoint.
							onException(Exception.class).handled(false).to(errorRoute.directEndpointUri());
							// Keeps the route id the binder chose; autoStartup(false) stops Camel
							// from starting the route with the context, so it must be started
							// elsewhere for the test to see its error.
							from(name).routeId(route.routeId()).autoStartup(false)
									.process(e -> {
										// Throws before the to step, so the main direct endpoint
										// never receives a message from this route.
										throw new IllegalArgumentException("invalid " + e.getMessage().getBody());
									})
									.to(route.directEndpointUri());
						}
					};
		}

		@Bean
		RouteBuilder ownRoute() {
			return new RouteBuilder() {
				@Override
				public void configure() {
					from("direct:own").setBody(simple("own ${body}"));
				}
			};
		}

		@Bean
		OutboundMessageHeaderCustomizer customizer() {
			return headers -> {
				// MessageHeaders is immutable, so the headers are copied into a HashMap, changed
				// and wrapped again.
				Map<String, Object> map = new HashMap<>(headers);
				map.put("customized", "h=" + headers.get("h"));
				return new MessageHeaders(map);
			};
		}
	}
}
