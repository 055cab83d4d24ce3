// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.properties;

/**
 * Extended consumer properties of an "sns" binding. The binder is producer only: a consumer binding is refused.
 */
public class SnsConsumerProperties {
}
