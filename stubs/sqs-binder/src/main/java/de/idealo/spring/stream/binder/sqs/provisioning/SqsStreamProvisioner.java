// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.provisioning;

import de.idealo.spring.stream.binder.sqs.properties.SqsConsumerProperties;
import de.idealo.spring.stream.binder.sqs.properties.SqsProducerProperties;

import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;

/**
 * Resolves the queue a binding names to its URL (GetQueueUrl); a queue that does not exist fails the binding.
 * A destination that already is a queue URL is taken as it is.
 */
public class SqsStreamProvisioner implements ProvisioningProvider<ExtendedConsumerProperties<SqsConsumerProperties>,
        ExtendedProducerProperties<SqsProducerProperties>> {

    private final SqsAsyncClient amazonSqs;

    private final Map<String, String> queueUrls = new ConcurrentHashMap<>();

    public SqsStreamProvisioner(SqsAsyncClient amazonSqs) {
        this.amazonSqs = amazonSqs;
    }

    @Override
    public ProducerDestination provisionProducerDestination(String name,
            ExtendedProducerProperties<SqsProducerProperties> properties) throws ProvisioningException {
        return new SqsDestination(name, resolveQueueUrl(name));
    }

    @Override
    public ConsumerDestination provisionConsumerDestination(String name, String group,
            ExtendedConsumerProperties<SqsConsumerProperties> properties) throws ProvisioningException {
        return new SqsDestination(name, resolveQueueUrl(name));
    }

    /**
     * The queues provisioned so far, by name.
     */
    public Map<String, String> getQueueUrls() {
        return Map.copyOf(queueUrls);
    }

    private String resolveQueueUrl(String name) {
        if (name.startsWith("http://") || name.startsWith("https://")) {
            queueUrls.put(name, name);
            return name;
        }
        try {
            return queueUrls.computeIfAbsent(name,
                    queueName -> amazonSqs.getQueueUrl(request -> request.queueName(queueName)).join().queueUrl());
        } catch (CompletionException e) {
            throw new ProvisioningException("Could not resolve the URL of SQS queue '" + name + "'", e.getCause());
        }
    }

    public static final class SqsDestination implements ProducerDestination, ConsumerDestination {

        private final String name;

        private final String url;

        SqsDestination(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getNameForPartition(int partition) {
            return name;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "SqsDestination{name='" + name + "', url='" + url + "'}";
        }
    }
}
