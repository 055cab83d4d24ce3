/*
 * Binds the Salesforce binder settings under spring.cloud.stream.salesforce and plugs them into
 * Spring Cloud Stream's extended binding support. The superclass keeps the per-binding map.
 * doGetBindings fills its entries so that values under the defaults prefix apply to each binding.
 * getExtendedPropertiesEntryClass tells the superclass to build each entry as an
 * SFDCBindingProperties.
 */
package com.jalverex.connector.core.io.properties;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.stream.binder.AbstractExtendedBindingProperties;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;

@ConfigurationProperties("spring.cloud.stream.salesforce")
public class SFDCExtendedBindingProperties
		extends AbstractExtendedBindingProperties<SFDCConsumerProperties, SFDCProducerProperties, SFDCBindingProperties> {

	protected static final String DEFAULTS_PREFIX = "spring.cloud.stream.salesforce.default";

	@Override
	public String getDefaultsPrefix() {
		return SFDCExtendedBindingProperties.DEFAULTS_PREFIX;
	}

	@Override
	public Map<String, SFDCBindingProperties> getBindings() {
		return this.doGetBindings();
	}

	@Override
	public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
		return SFDCBindingProperties.class;
	}
	
}
