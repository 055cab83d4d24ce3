package com.jalverex.connector.core.properties;

/**
 * One workflow's settings (solace.connector.workflows.&lt;id&gt;.*).
 */
public class WorkflowProperties {

  /**
   * A disabled workflow gets no bindings.
   */
  private boolean enabled = true;

  /**
   * Final with no setter: Spring binds the nested settings into this instance, so getTransform()
   * never returns null.
   */
  private final Transform transform = new Transform();

  /**
   * Bound in place like transform, so getAcknowledgment() never returns null.
   */
  private final Acknowledgment acknowledgment = new Acknowledgment();

  /**
   * A disabled workflow is still listed by the workflows endpoint, with enabled false.
   */
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public Transform getTransform() {
    return transform;
  }

  public Acknowledgment getAcknowledgment() {
    return acknowledgment;
  }

  /**
   * The flag reads inverted: leaving it false is what keeps the legacy transform interceptors in
   * use.
   */
  public static class Transform {

    /**
     * When false (the default), the connector's legacy transform interceptors map payloads and
     * headers between the broker's and the vendor's types.
     */
    private boolean enabled = false;

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }

  public static class Acknowledgment {

    /**
     * When true, a consumed message is settled when the producer's publish acknowledgment arrives,
     * without holding the consumer until then.
     */
    private boolean publishAsync = false;

    public boolean isPublishAsync() {
      return publishAsync;
    }

    public void setPublishAsync(boolean publishAsync) {
      this.publishAsync = publishAsync;
    }
  }
}
