package com.jalverex.connector.core.io.outbound;

/**
 * Told the outcome of one publish by the binder that sent the message; the workflow puts it in
 * the header {@code solace_connector_scst_publishAcknowledgmentCallback} and acknowledges the
 * consumed message when it fires.
 */
public interface PublishAcknowledgmentCallback {

  /**
   * Fires once the binder confirms the publish; the workflow acknowledges the consumed message
   * then.
   */
  void onPublishSuccess();

  void onPublishFailure(Throwable cause);
}
