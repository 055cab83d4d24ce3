// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.properties;

/**
 * Extended producer properties of an "sns" binding (spring.cloud.stream.sns.bindings.&lt;name&gt;.producer).
 * The connector sets none.
 */
public class SnsProducerProperties {
}
