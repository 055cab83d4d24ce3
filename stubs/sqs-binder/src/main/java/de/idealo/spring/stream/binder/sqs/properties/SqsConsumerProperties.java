// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.properties;

/**
 * Extended consumer properties of an "sqs" binding (spring.cloud.stream.sqs.bindings.&lt;name&gt;.consumer).
 * The connector sets none; the adapter runs with Spring Cloud AWS's container defaults.
 */
public class SqsConsumerProperties {
}
