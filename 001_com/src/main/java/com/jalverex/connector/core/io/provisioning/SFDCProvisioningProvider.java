/*
 * Hands each binding a destination whose name is the configured destination name unchanged, and
 * makes no call to Salesforce. The producer destination answers that same name for every
 * partition, and the consumer destination is the name alone, whatever the group, so two bindings
 * on one topic get destinations with equal names.
 */
package com.jalverex.connector.core.io.provisioning;

import com.jalverex.connector.core.io.properties.SFDCConsumerProperties;
import com.jalverex.connector.core.io.properties.SFDCProducerProperties;

import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

/**
 * Salesforce topics (for example /event/Order__e) exist in the org already, so nothing is
 * provisioned: the destination names pass through as the topic names.
 */
public class SFDCProvisioningProvider implements
		ProvisioningProvider<ExtendedConsumerProperties<SFDCConsumerProperties>, ExtendedProducerProperties<SFDCProducerProperties>> {

	@Override
	public ProducerDestination provisionProducerDestination(String name,
			ExtendedProducerProperties<SFDCProducerProperties> properties) throws ProvisioningException {
		// An anonymous class is used because ProducerDestination has two methods; both return the
		// captured name.
		return new ProducerDestination() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getNameForPartition(int partition) {
				// The partition index does not change the result: partitions 0 and 3 of
				// /event/Order__e both give /event/Order__e.
				return name;
			}
		};
	}

	@Override
	public ConsumerDestination provisionConsumerDestination(String name, String group,
			ExtendedConsumerProperties<SFDCConsumerProperties> properties) throws ProvisioningException {
		// ConsumerDestination has only getName, so a lambda is enough; neither the group nor the
		// properties change the name.
		return () -> name;
	}
}
