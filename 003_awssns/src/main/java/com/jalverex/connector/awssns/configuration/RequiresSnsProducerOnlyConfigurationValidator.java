/*
 * Rejects any configuration that has a consumer binding with binder type "sns", because only
 * producing to SNS is supported. Producer bindings and workflow properties are not inspected.
 */
package com.jalverex.connector.awssns.configuration;

import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBinding;
import com.jalverex.connector.core.customizer.ProducerBinding;
import com.jalverex.connector.core.properties.WorkflowProperties;

import java.util.List;

import org.springframework.util.Assert;

public class RequiresSnsProducerOnlyConfigurationValidator implements ConfigurationValidation {
    @Override
    public void validateConfiguration(List<ConsumerBinding> consumerBindings, WorkflowProperties workflowProperties, List<ProducerBinding> producerBindings) throws IllegalArgumentException {
        boolean hasSnsConsumerBinding = consumerBindings.stream().anyMatch(consumerBinding -> consumerBinding.getBinderType().equals("sns"));
        // An empty consumer list passes. Otherwise, Assert.isTrue throws IllegalArgumentException
        // carrying this message.
        Assert.isTrue(!hasSnsConsumerBinding, "SNS Micro Integration does not support consuming from SNS to Solace. Please remove any SNS consumer bindings from your configuration.");
    }
}
