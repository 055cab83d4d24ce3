/*
 * Turns each enabled entry of ConnectorProperties into a Workflow in afterSingletonsInstantiated,
 * and keeps the workflows in a list that callers can only read. For each workflow id it resolves
 * the binder and properties of both bindings, merging in a binder's extended properties when the
 * binder offers them. It then runs every ConfigurationValidation bean and picks the capabilities
 * factory matching each binder type. Next it puts the producer interceptors at the front of the
 * output channel, and finally subscribes the Workflow to the input channel. An exception from
 * validation or from a missing channel bean propagates out of afterSingletonsInstantiated, and the
 * remaining workflows are not built.
 */
package com.jalverex.connector.core.workflow;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBinding;
import com.jalverex.connector.core.customizer.ProducerBinding;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.BinderFactory;
import org.springframework.cloud.stream.binder.BinderTypeRegistry;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.config.BinderProperties;
import org.springframework.cloud.stream.config.BindingServiceProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.integration.channel.AbstractMessageChannel;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.util.StringUtils;

/**
 * Builds the enabled workflows once every bean exists and before any binding starts: validates each
 * workflow's configuration, then joins its consumer binding's channel to its producer binding's
 * channel with the interceptors and capabilities its binders have.
 */
public class WorkflowManager implements SmartInitializingSingleton {

  private final ApplicationContext applicationContext;
  private final ConnectorProperties connectorProperties;
  private final BindingServiceProperties bindingServiceProperties;
  private final BinderFactory binderFactory;
  private final BinderTypeRegistry binderTypeRegistry;
  private final BindingInterceptors bindingInterceptors;
  private final ObjectProvider<ConfigurationValidation> validations;
  private final ObjectProvider<ConsumerBindingCapabilitiesFactory> consumerCapabilitiesFactories;
  private final ObjectProvider<ProducerBindingCapabilitiesFactory> producerCapabilitiesFactories;
  private final ObjectMapper objectMapper;
  /**
   * Filled only in afterSingletonsInstantiated, in the iteration order of the workflows map;
   * getWorkflows returns a read-only view of this list.
   */
  private final List<Workflow> workflows = new ArrayList<>();

  public WorkflowManager(ApplicationContext applicationContext,
      ConnectorProperties connectorProperties, BindingServiceProperties bindingServiceProperties,
      BinderFactory binderFactory, BinderTypeRegistry binderTypeRegistry,
      BindingInterceptors bindingInterceptors, ObjectProvider<ConfigurationValidation> validations,
      ObjectProvider<ConsumerBindingCapabilitiesFactory> consumerCapabilitiesFactories,
      ObjectProvider<ProducerBindingCapabilitiesFactory> producerCapabilitiesFactories,
      ObjectMapper objectMapper) {
    this.applicationContext = applicationContext;
    this.connectorProperties = connectorProperties;
    this.bindingServiceProperties = bindingServiceProperties;
    this.binderFactory = binderFactory;
    this.binderTypeRegistry = binderTypeRegistry;
    this.bindingInterceptors = bindingInterceptors;
    this.validations = validations;
    this.consumerCapabilitiesFactories = consumerCapabilitiesFactories;
    this.producerCapabilitiesFactories = producerCapabilitiesFactories;
    this.objectMapper = objectMapper;
  }

  public List<Workflow> getWorkflows() {
    return Collections.unmodifiableList(workflows);
  }

  @Override
  public void afterSingletonsInstantiated() {
    // A disabled workflow gets no Workflow, no interceptors and no subscription.
    for (Map.Entry<String, WorkflowProperties> entry : connectorProperties.getWorkflows().entrySet()) {
      if (entry.getValue().isEnabled()) {
        workflows.add(createWorkflow(entry.getKey(), entry.getValue()));
      }
    }
  }

  private Workflow createWorkflow(String workflowId, WorkflowProperties workflowProperties) {
    String inputName = MicroIntegrationTopology.consumerBindingName(workflowId);
    String outputName = MicroIntegrationTopology.producerBindingName(workflowId);

    // The binder is looked up so that, when it supports extended properties, its binder-specific
    // settings reach validation, the capabilities factories and the interceptor factories.
    Binder<?, ?, ?> consumerBinder = binderFactory.getBinder(
        bindingServiceProperties.getBinder(inputName), MessageChannel.class);
    ConsumerProperties consumerProperties = bindingServiceProperties.getConsumerProperties(inputName);
    if (consumerBinder instanceof ExtendedPropertiesBinder<?, ?, ?> extendedPropertiesBinder) {
      // The new extended wrapper holds only the binder-specific part, so copyProperties copies the
      // common consumer settings over from the plain properties.
      ExtendedConsumerProperties<Object> extended = new ExtendedConsumerProperties<>(
          extendedPropertiesBinder.getExtendedConsumerProperties(inputName));
      BeanUtils.copyProperties(consumerProperties, extended);
      consumerProperties = extended;
    }
    // Sets the name that getBindingName of the fallback capabilities returns.
    consumerProperties.populateBindingName(inputName);
    ConsumerBinding consumerBinding = new ConsumerBinding(binderType(inputName), consumerProperties);

    Binder<?, ?, ?> producerBinder = binderFactory.getBinder(
        bindingServiceProperties.getBinder(outputName), MessageChannel.class);
    ProducerProperties producerProperties = bindingServiceProperties.getProducerProperties(outputName);
    if (producerBinder instanceof ExtendedPropertiesBinder<?, ?, ?> extendedPropertiesBinder) {
      ExtendedProducerProperties<Object> extended = new ExtendedProducerProperties<>(
          extendedPropertiesBinder.getExtendedProducerProperties(outputName));
      BeanUtils.copyProperties(producerProperties, extended);
      producerProperties = extended;
    }
    producerProperties.populateBindingName(outputName);
    ProducerBinding producerBinding = new ProducerBinding(binderType(outputName), producerProperties);

    // Every validation sees this workflow's single consumer binding and single producer binding
    // before any of its channels are touched.
    validations.orderedStream().forEach(validation -> validation.validateConfiguration(
        List.of(consumerBinding), workflowProperties, List.of(producerBinding)));

    ConsumerBindingCapabilities consumerCapabilities = consumerCapabilities(consumerBinding);
    ProducerBindingCapabilities producerCapabilities = producerCapabilities(producerBinding);

    // Throws if no AbstractMessageChannel bean has the name output-N.
    AbstractMessageChannel output = applicationContext.getBean(outputName, AbstractMessageChannel.class);
    // First, so that the interceptors see the message before any conversion of the binding.
    output.addInterceptor(0, BindingInterceptors.asChannelInterceptor(bindingInterceptors
        .producerInterceptors(producerBinding.getBinderType(), producerProperties)));

    // Consumer interceptors are resolved with the consumer properties after the extended merge, so
    // their factories also see binder-specific settings.
    Workflow workflow = new Workflow(workflowId, workflowProperties, consumerBinding, producerBinding,
        consumerCapabilities, producerCapabilities,
        bindingInterceptors.consumerInterceptors(consumerBinding.getBinderType(), consumerProperties),
        output, objectMapper);
    // Subscribing last means the handler receives messages only after its capabilities and
    // interceptors are in place.
    applicationContext.getBean(inputName, SubscribableChannel.class).subscribe(workflow);
    return workflow;
  }

  private ConsumerBindingCapabilities consumerCapabilities(ConsumerBinding binding) {
    ConsumerProperties properties = binding.getProperties();
    // The first factory in orderedStream order whose binder type equals the binding's is used;
    // without one, the fallback's AUTO_ACK means Workflow never settles the message itself.
    return consumerCapabilitiesFactories.orderedStream()
        .filter(factory -> factory.getBinderType().equals(binding.getBinderType()))
        .findFirst()
        .map(factory -> factory.create(properties))
        .orElseGet(() -> new ConsumerBindingCapabilities() {
          @Override
          public String getBindingName() {
            return properties.getBindingName();
          }

          @Override
          public ConsumerAckMode getAcknowledgmentMode() {
            return ConsumerAckMode.AUTO_ACK;
          }
        });
  }

  private ProducerBindingCapabilities producerCapabilities(ProducerBinding binding) {
    ProducerProperties properties = binding.getProperties();
    // The fallback's SYNC mode makes the return of the send count as the publish, and its default
    // keepAll policy leaves every payload as it is.
    return producerCapabilitiesFactories.orderedStream()
        .filter(factory -> factory.getBinderType().equals(binding.getBinderType()))
        .findFirst()
        .map(factory -> factory.create(properties))
        .orElseGet(() -> new ProducerBindingCapabilities() {
          @Override
          public String getBindingName() {
            return properties.getBindingName();
          }

          @Override
          public ProducerAckMode getAcknowledgmentMode() {
            return ProducerAckMode.SYNC;
          }
        });
  }

  /**
   * The type of the binder a binding uses: the configured binder's type, the binder name itself
   * when it names a binder type, or the only binder there is.
   */
  private String binderType(String bindingName) {
    // For example, a binding with no binder of its own, no default binder and binders {local: type
    // rabbit} resolves to local here and to rabbit at the end; binders {kafka} with no type set
    // give kafka.
    String binderName = bindingServiceProperties.getBinder(bindingName);
    if (!StringUtils.hasText(binderName)) {
      binderName = bindingServiceProperties.getDefaultBinder();
    }
    if (!StringUtils.hasText(binderName)) {
      Map<String, BinderProperties> binders = bindingServiceProperties.getBinders();
      // A binder is chosen implicitly only when exactly one is configured.
      if (binders.size() == 1) {
        binderName = binders.keySet().iterator().next();
      } else if (binderTypeRegistry.getAll().size() == 1) {
        // Returns a registered binder type name directly, skipping the type lookup below.
        return binderTypeRegistry.getAll().keySet().iterator().next();
      } else if (applicationContext.getBeanNamesForType(Binder.class).length == 1) {
        // A binder declared in the application itself rather than in META-INF/spring.binders.
        return applicationContext.getBeanNamesForType(Binder.class)[0];
      } else {
        throw new IllegalStateException("Binding '%s' names no binder and there is no default binder"
            .formatted(bindingName));
      }
    }
    // A name missing from the binders map, or a binder with no type set, is returned as the type
    // name itself.
    BinderProperties binderProperties = bindingServiceProperties.getBinders().get(binderName);
    return binderProperties != null && StringUtils.hasText(binderProperties.getType())
        ? binderProperties.getType() : binderName;
  }
}
