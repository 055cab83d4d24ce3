// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.properties;

/**
 * Extended producer properties of an "sqs" binding (spring.cloud.stream.sqs.bindings.&lt;name&gt;.producer).
 * The connector sets none.
 */
public class SqsProducerProperties {
}
