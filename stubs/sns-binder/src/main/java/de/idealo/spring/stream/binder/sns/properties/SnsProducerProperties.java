// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.properties;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Extended producer properties of an "sns" binding (spring.cloud.stream.sns.bindings.&lt;name&gt;.producer).
 * The connector sets none. Annotated so that the bindings endpoint writes it as {} (Jackson refuses
 * a bean without properties or annotations).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SnsProducerProperties {
}
