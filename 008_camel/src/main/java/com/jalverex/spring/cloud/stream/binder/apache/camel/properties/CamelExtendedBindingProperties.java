/*
 * Registers per-binding Camel settings with Spring Cloud Stream. The base class keeps a map from
 * each binding name to its CamelBindingProperties entry, builds entries of the class named here,
 * and reads shared consumer and producer defaults from the prefix returned by getDefaultsPrefix.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.properties;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.stream.binder.AbstractExtendedBindingProperties;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

@ConfigurationProperties("spring.cloud.stream.azurestorageblob")
public class CamelExtendedBindingProperties
        extends AbstractExtendedBindingProperties<CamelConsumerProperties, CamelProducerProperties, CamelBindingProperties> {

    /**
     * Equals this class's bound prefix plus ".default", the same root that CamelConsumerProperties
     * binds under.
     */
    protected static final String DEFAULTS_PREFIX = "spring.cloud.stream.azurestorageblob.default";

    @Override
    public String getDefaultsPrefix() {
        return CamelExtendedBindingProperties.DEFAULTS_PREFIX;
    }

    @Override
    public Map<String, CamelBindingProperties> getBindings() {
        // Delegates to the base class, which returns its binding-name-to-settings map.
        return super.doGetBindings();
    }

    @Override
    public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
        return CamelBindingProperties.class;
    }
}
