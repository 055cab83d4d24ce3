// Stand-in for the outside "sns" binder: written from its callers in this project (binder type "sns").
package de.idealo.spring.stream.binder.sns.health;

import de.idealo.spring.stream.binder.sns.provisioning.SnsStreamProvisioner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

import software.amazon.awssdk.services.sns.SnsAsyncClient;

/**
 * Health of the "sns" binder (binders.sns): UP when the topic service answers GetTopicAttributes for every
 * bound topic, or answers a ListTopics while nothing is bound; DOWN otherwise.
 */
public class SnsBinderHealthIndicator extends AbstractHealthIndicator {

    private static final long TIMEOUT_SECONDS = 10;

    private final SnsAsyncClient amazonSns;

    private final SnsStreamProvisioner provisioner;

    public SnsBinderHealthIndicator(SnsAsyncClient amazonSns, SnsStreamProvisioner provisioner) {
        super("SNS health check failed");
        this.amazonSns = amazonSns;
        this.provisioner = provisioner;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        Map<String, String> topicArns = provisioner.getTopicArns();
        if (topicArns.isEmpty()) {
            amazonSns.listTopics(request -> { }).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        for (String topicArn : topicArns.values()) {
            amazonSns.getTopicAttributes(request -> request.topicArn(topicArn)).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        builder.up().withDetail("topics", topicArns.keySet());
    }
}
