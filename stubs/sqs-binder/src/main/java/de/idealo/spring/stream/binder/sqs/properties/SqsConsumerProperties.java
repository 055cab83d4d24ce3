// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.properties;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Extended consumer properties of an "sqs" binding (spring.cloud.stream.sqs.bindings.&lt;name&gt;.consumer).
 * The connector sets none. Annotated so that the bindings endpoint writes it as {} (Jackson refuses
 * a bean without properties or annotations); the adapter runs with Spring Cloud AWS's container defaults.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SqsConsumerProperties {
}
