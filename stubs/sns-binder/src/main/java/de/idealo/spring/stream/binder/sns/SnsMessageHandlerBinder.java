// Stand-in for the outside "sns" binder (binder type "sns", producer only): written from its callers in this
// project, over Spring Cloud AWS's io.awspring.cloud.sns.integration.SnsMessageHandler and an SnsAsyncClient.
package de.idealo.spring.stream.binder.sns;

import de.idealo.spring.stream.binder.sns.properties.SnsConsumerProperties;
import de.idealo.spring.stream.binder.sns.properties.SnsExtendedBindingProperties;
import de.idealo.spring.stream.binder.sns.properties.SnsProducerProperties;
import de.idealo.spring.stream.binder.sns.provisioning.SnsStreamProvisioner;

import io.awspring.cloud.sns.core.SnsHeaders;
import io.awspring.cloud.sns.integration.SnsMessageHandler;

import java.nio.charset.StandardCharsets;

import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderHeaders;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.expression.FunctionExpression;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.util.StringUtils;

import software.amazon.awssdk.services.sns.SnsAsyncClient;

/**
 * Binds producers to an SnsMessageHandler that publishes synchronously, so a failed publish is thrown to the
 * sender. It publishes to the topic (name or ARN) of the scst_targetDestination header, else to the bound
 * topic; byte payloads are published as UTF-8 text. On a FIFO topic the message-group-id and
 * message-deduplication-id headers give the group and deduplication ids. Consumer bindings are refused.
 * Producer handlers can be customized through {@link #setProducerMessageHandlerCustomizer}.
 */
public class SnsMessageHandlerBinder extends AbstractMessageChannelBinder<ExtendedConsumerProperties<SnsConsumerProperties>,
        ExtendedProducerProperties<SnsProducerProperties>, SnsStreamProvisioner>
        implements ExtendedPropertiesBinder<MessageChannel, SnsConsumerProperties, SnsProducerProperties> {

    private final SnsAsyncClient amazonSns;

    private final SnsExtendedBindingProperties extendedBindingProperties;

    public SnsMessageHandlerBinder(SnsAsyncClient amazonSns, SnsStreamProvisioner provisioningProvider,
            SnsExtendedBindingProperties extendedBindingProperties) {
        super(new String[0], provisioningProvider);
        this.amazonSns = amazonSns;
        this.extendedBindingProperties = extendedBindingProperties;
    }

    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
            ExtendedProducerProperties<SnsProducerProperties> producerProperties, MessageChannel errorChannel) {
        String boundTopicArn = ((SnsStreamProvisioner.SnsDestination) destination).getTopicArn();
        SnsMessageHandler handler = new SnsMessageHandler(amazonSns);
        handler.setTopicArnExpression(new FunctionExpression<Message<?>>(message -> {
            String target = message.getHeaders().get(BinderHeaders.TARGET_DESTINATION, String.class);
            return StringUtils.hasText(target) ? target : boundTopicArn;
        }));
        handler.setBodyExpression(new FunctionExpression<Message<?>>(message -> message.getPayload() instanceof byte[] bytes
                ? new String(bytes, StandardCharsets.UTF_8)
                : message.getPayload()));
        if (boundTopicArn.endsWith(".fifo")) {
            handler.setMessageGroupIdExpression(new FunctionExpression<Message<?>>(
                    message -> message.getHeaders().get(SnsHeaders.MESSAGE_GROUP_ID_HEADER, String.class)));
            handler.setMessageDeduplicationIdExpression(new FunctionExpression<Message<?>>(
                    message -> message.getHeaders().get(SnsHeaders.MESSAGE_DEDUPLICATION_ID_HEADER, String.class)));
        }
        handler.setBeanFactory(getApplicationContext().getBeanFactory());
        return handler;
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
            ExtendedConsumerProperties<SnsConsumerProperties> properties) {
        throw new UnsupportedOperationException("The sns binder only produces");
    }

    @Override
    public SnsConsumerProperties getExtendedConsumerProperties(String channelName) {
        return extendedBindingProperties.getExtendedConsumerProperties(channelName);
    }

    @Override
    public SnsProducerProperties getExtendedProducerProperties(String channelName) {
        return extendedBindingProperties.getExtendedProducerProperties(channelName);
    }

    @Override
    public String getDefaultsPrefix() {
        return extendedBindingProperties.getDefaultsPrefix();
    }

    @Override
    public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
        return extendedBindingProperties.getExtendedPropertiesEntryClass();
    }
}
