/*
 * Gathers the message interceptors of one binding from the application's factory beans, and turns
 * a list of producer interceptors into a single Spring channel interceptor. consumerInterceptors
 * and producerInterceptors walk their factories in ObjectProvider.orderedStream order. Each passes
 * the binder type and the binding properties, and drops null answers. The resulting lists come
 * from Stream.toList and so cannot be changed. asChannelInterceptor wraps the producer list:
 * preSend chains the before() calls, and afterSendCompletion unwinds them through after().
 */
package com.jalverex.connector.core.workflow;

import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.ChannelInterceptor;

/**
 * Asks the application's interceptor factories, in ascending order, for the interceptors of one
 * binding; factories answering null are skipped.
 */
public class BindingInterceptors {

  private final ObjectProvider<ConsumerBindingMessageInterceptorFactory> consumerFactories;
  private final ObjectProvider<ProducerBindingMessageInterceptorFactory> producerFactories;

  public BindingInterceptors(
      ObjectProvider<ConsumerBindingMessageInterceptorFactory> consumerFactories,
      ObjectProvider<ProducerBindingMessageInterceptorFactory> producerFactories) {
    this.consumerFactories = consumerFactories;
    this.producerFactories = producerFactories;
  }

  /**
   * Gives an empty list when there is no factory or when every factory answers null for this
   * binder type.
   */
  public List<ConsumerBindingMessageInterceptor> consumerInterceptors(String binderType,
      ConsumerProperties properties) {
    return consumerFactories.orderedStream()
        .map(factory -> factory.createIfNecessary(binderType, properties))
        .filter(Objects::nonNull)
        .toList();
  }

  public List<ProducerBindingMessageInterceptor> producerInterceptors(String binderType,
      ProducerProperties properties) {
    return producerFactories.orderedStream()
        .map(factory -> factory.createIfNecessary(binderType, properties))
        .filter(Objects::nonNull)
        .toList();
  }

  /**
   * Runs the producer interceptors around each send on a producer binding's channel: before() in
   * order, after() in reverse order.
   */
  static ChannelInterceptor asChannelInterceptor(List<ProducerBindingMessageInterceptor> interceptors) {
    return new ChannelInterceptor() {
      @Override
      public Message<?> preSend(Message<?> message, MessageChannel channel) {
        // Each before() gets the result of the previous one, and the last result is what the
        // channel sends; with [a, b] the channel sends b.before(a.before(m)).
        Message<?> intercepted = message;
        for (ProducerBindingMessageInterceptor interceptor : interceptors) {
          intercepted = interceptor.before(intercepted);
        }
        return intercepted;
      }

      @Override
      public void afterSendCompletion(Message<?> message, MessageChannel channel, boolean sent,
          Exception ex) {
        // Runs in reverse so the first interceptor to see the message is the last to finish, as
        // with nested try/finally; with [a, b], b.after runs before a.after.
        for (int i = interceptors.size() - 1; i >= 0; i--) {
          interceptors.get(i).after(message, sent, ex);
        }
      }
    };
  }
}
