package com.jalverex.spring.cloud.stream.binder.apache.camel.example;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;

/**
 * Example: a Spring Cloud Stream application whose one function is bound with the Camel binder
 * from a timer endpoint to a log endpoint. Runs until stopped (Ctrl-C).
 */
@SpringBootApplication
public class CamelBinderExample {

	public static void main(String[] args) {
		// keep-alive keeps the application running with no web server. period=2000 fires the timer
		// every 2 s.
		new SpringApplicationBuilder(CamelBinderExample.class).properties(
				"spring.main.keep-alive=true", "spring.main.web-application-type=none",
				"spring.cloud.function.definition=greet",
				"spring.cloud.stream.bindings.greet-in-0.destination=timer:tick",
				"spring.cloud.stream.azurestorageblob.bindings.greet-in-0.consumer.endpoint.query-parameters.period=2000",
				"spring.cloud.stream.bindings.greet-out-0.destination=log:greetings")
				.run(args);
	}

	@Bean
	Function<byte[], String> greet() {
		AtomicInteger ticks = new AtomicInteger();
		return tick -> "Hello from the Camel binder, tick " + ticks.incrementAndGet();
	}
}
