// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.provisioning;

import de.idealo.spring.stream.binder.sns.properties.SnsConsumerProperties;
import de.idealo.spring.stream.binder.sns.properties.SnsProducerProperties;

import io.awspring.cloud.sns.core.TopicArnResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

/**
 * Resolves the topic a producer binding names to its ARN: an ARN is taken as it is, a name through CreateTopic
 * (which answers the ARN of an existing topic, or creates it). Consumer bindings are refused.
 */
public class SnsStreamProvisioner implements ProvisioningProvider<ExtendedConsumerProperties<SnsConsumerProperties>,
        ExtendedProducerProperties<SnsProducerProperties>> {

    private final TopicArnResolver topicArnResolver;

    private final Map<String, String> topicArns = new ConcurrentHashMap<>();

    public SnsStreamProvisioner(TopicArnResolver topicArnResolver) {
        this.topicArnResolver = topicArnResolver;
    }

    @Override
    public ProducerDestination provisionProducerDestination(String name,
            ExtendedProducerProperties<SnsProducerProperties> properties) throws ProvisioningException {
        String topicArn;
        try {
            topicArn = topicArns.computeIfAbsent(name, topicName -> topicArnResolver.resolveTopicArn(topicName).toString());
        } catch (RuntimeException e) {
            throw new ProvisioningException("Could not resolve the ARN of SNS topic '" + name + "'", e);
        }
        return new SnsDestination(name, topicArn);
    }

    @Override
    public ConsumerDestination provisionConsumerDestination(String name, String group,
            ExtendedConsumerProperties<SnsConsumerProperties> properties) throws ProvisioningException {
        throw new ProvisioningException("The sns binder only produces: no consumer binding for '" + name + "'");
    }

    /**
     * The topics provisioned so far: ARN by name.
     */
    public Map<String, String> getTopicArns() {
        return Map.copyOf(topicArns);
    }

    public static final class SnsDestination implements ProducerDestination {

        private final String name;

        private final String topicArn;

        SnsDestination(String name, String topicArn) {
            this.name = name;
            this.topicArn = topicArn;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getNameForPartition(int partition) {
            return name;
        }

        public String getTopicArn() {
            return topicArn;
        }

        @Override
        public String toString() {
            return "SnsDestination{name='" + name + "', topicArn='" + topicArn + "'}";
        }
    }
}
