// Stand-in for the outside "sqs" binder: written from its callers in this project (binder type "sqs").
package de.idealo.spring.stream.binder.sqs.health;

import de.idealo.spring.stream.binder.sqs.provisioning.SqsStreamProvisioner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * Health of the "sqs" binder (binders.sqs): UP when the queue service answers for every bound queue
 * (GetQueueAttributes), or answers a ListQueues while nothing is bound; DOWN otherwise.
 */
public class SqsBinderHealthIndicator extends AbstractHealthIndicator {

    private static final long TIMEOUT_SECONDS = 10;

    private final SqsAsyncClient amazonSqs;

    private final SqsStreamProvisioner provisioner;

    public SqsBinderHealthIndicator(SqsAsyncClient amazonSqs, SqsStreamProvisioner provisioner) {
        super("SQS health check failed");
        this.amazonSqs = amazonSqs;
        this.provisioner = provisioner;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        Map<String, String> queueUrls = provisioner.getQueueUrls();
        if (queueUrls.isEmpty()) {
            amazonSqs.listQueues(request -> request.maxResults(1)).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        for (String queueUrl : queueUrls.values()) {
            amazonSqs.getQueueAttributes(request -> request.queueUrl(queueUrl)
                            .attributeNames(QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES))
                    .get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        builder.up().withDetail("queues", queueUrls.keySet());
    }
}
