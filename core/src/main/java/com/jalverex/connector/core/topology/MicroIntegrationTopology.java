package com.jalverex.connector.core.topology;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How bindings belong to workflows: the consumer binding input-N and the producer binding output-N
 * make up workflow N.
 */
public class MicroIntegrationTopology {

  /**
   * The whole name must match, and the id is everything after the first hyphen: output-a-b gives
   * workflow a-b, while input- alone or Input-1 matches nothing.
   */
  private static final Pattern BINDING_NAME = Pattern.compile("(input|output)-(.+)");

  /**
   * @throws IllegalArgumentException for a name that is not input-N or output-N
   */
  public Binding binding(String bindingName) {
    Matcher matcher = BINDING_NAME.matcher(bindingName);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(
          "Binding '%s' belongs to no workflow: expected input-<workflow id> or output-<workflow id>"
              .formatted(bindingName));
    }
    return new Binding(matcher.group(2));
  }

  public static String consumerBindingName(String workflowId) {
    return "input-" + workflowId;
  }

  public static String producerBindingName(String workflowId) {
    return "output-" + workflowId;
  }

  public record Binding(String workflowId) {
  }
}
