// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.properties;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Extended producer properties of an "sqs" binding (spring.cloud.stream.sqs.bindings.&lt;name&gt;.producer).
 * The connector sets none. Annotated so that the bindings endpoint writes it as {} (Jackson refuses
 * a bean without properties or annotations).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SqsProducerProperties {
}
