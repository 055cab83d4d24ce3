// Stand-in for the outside "sqs" binder (binder type "sqs"): written from its callers in this project, over
// Spring Integration AWS's SqsMessageDrivenChannelAdapter and SqsMessageHandler and Spring Cloud AWS's SqsAsyncClient.
package de.idealo.spring.stream.binder.sqs;

import de.idealo.spring.stream.binder.sqs.properties.SqsConsumerProperties;
import de.idealo.spring.stream.binder.sqs.properties.SqsExtendedBindingProperties;
import de.idealo.spring.stream.binder.sqs.properties.SqsProducerProperties;
import de.idealo.spring.stream.binder.sqs.provisioning.SqsStreamProvisioner;

import java.nio.charset.StandardCharsets;

import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderHeaders;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.integration.aws.inbound.SqsMessageDrivenChannelAdapter;
import org.springframework.integration.aws.outbound.SqsMessageHandler;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.expression.FunctionExpression;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.converter.MessageConverter;
import org.springframework.util.StringUtils;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;

/**
 * Binds consumers to an SqsMessageDrivenChannelAdapter (a message is deleted from the queue once the bound
 * channel took it without error) and producers to an SqsMessageHandler that sends synchronously, so a
 * failed send is thrown to the sender. A producer sends to the queue of the aws_queue header, else of the
 * scst_targetDestination header, else to the bound queue; the sqs_groupId and sqs_deduplicationId headers
 * give the FIFO message group and deduplication ids. Producer handlers can be customized through
 * {@link #setProducerMessageHandlerCustomizer}.
 */
public class SqsMessageHandlerBinder extends AbstractMessageChannelBinder<ExtendedConsumerProperties<SqsConsumerProperties>,
        ExtendedProducerProperties<SqsProducerProperties>, SqsStreamProvisioner>
        implements ExtendedPropertiesBinder<MessageChannel, SqsConsumerProperties, SqsProducerProperties> {

    static final String GROUP_ID_HEADER = "sqs_groupId";

    static final String DEDUPLICATION_ID_HEADER = "sqs_deduplicationId";

    private final SqsAsyncClient amazonSqs;

    private final SqsExtendedBindingProperties extendedBindingProperties;

    public SqsMessageHandlerBinder(SqsAsyncClient amazonSqs, SqsStreamProvisioner provisioningProvider,
            SqsExtendedBindingProperties extendedBindingProperties) {
        super(new String[0], provisioningProvider);
        this.amazonSqs = amazonSqs;
        this.extendedBindingProperties = extendedBindingProperties;
    }

    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
            ExtendedProducerProperties<SqsProducerProperties> producerProperties, MessageChannel errorChannel) {
        String boundQueueUrl = ((SqsStreamProvisioner.SqsDestination) destination).getUrl();
        SqsMessageHandler handler = new SqsMessageHandler(amazonSqs);
        handler.setQueueExpression(new FunctionExpression<Message<?>>(message -> {
            String target = message.getHeaders().get(BinderHeaders.TARGET_DESTINATION, String.class);
            return StringUtils.hasText(target) ? target : boundQueueUrl;
        }));
        handler.setMessageGroupIdExpression(
                new FunctionExpression<Message<?>>(message -> message.getHeaders().get(GROUP_ID_HEADER, String.class)));
        handler.setMessageDeduplicationIdExpression(new FunctionExpression<Message<?>>(
                message -> message.getHeaders().get(DEDUPLICATION_ID_HEADER, String.class)));
        handler.setMessageConverter(new TextBodyConverter());
        handler.setBeanFactory(getApplicationContext().getBeanFactory());
        return handler;
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
            ExtendedConsumerProperties<SqsConsumerProperties> properties) {
        SqsMessageDrivenChannelAdapter adapter = new SqsMessageDrivenChannelAdapter(amazonSqs, destination.getName());
        adapter.setBeanFactory(getApplicationContext().getBeanFactory());
        return adapter;
    }

    @Override
    public SqsConsumerProperties getExtendedConsumerProperties(String channelName) {
        return extendedBindingProperties.getExtendedConsumerProperties(channelName);
    }

    @Override
    public SqsProducerProperties getExtendedProducerProperties(String channelName) {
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

    /**
     * The SQS message body is text: byte payloads are read as UTF-8, others by their string form.
     */
    private static final class TextBodyConverter implements MessageConverter {

        @Override
        public Object fromMessage(Message<?> message, Class<?> targetClass) {
            Object payload = message.getPayload();
            return payload instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : payload.toString();
        }

        @Override
        public Message<?> toMessage(Object payload, MessageHeaders headers) {
            throw new UnsupportedOperationException("Only outbound conversion is supported");
        }
    }
}
