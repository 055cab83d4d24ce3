package com.jalverex.connector.awssqs;

import com.jalverex.connector.test.extensions.AbstractBasicITExtension;

import java.net.URI;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.junit.jupiter.api.extension.ExtensionContext;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsAsyncClient;

/**
 * The broker settings of the base extension, plus an SQS emulator (ElasticMQ in this JVM, on
 * 127.0.0.1, any free port) holding the connector's SQS queues, which the app is pointed at.
 */
public class SqsITExtension extends AbstractBasicITExtension {

  /**
   * Created before the application starts; any other name, such as missing-sqs, has no queue.
   */
  static final String[] QUEUES = {"output-0-sqs", "input-1-sqs", "other-sqs"};

  @Override
  protected String getVendorBinderName() {
    return "sqs";
  }

  @Override
  public void beforeAll(ExtensionContext context) {
    // The base extension's broker settings come first.
    super.beforeAll(context);
    SQSRestServer server = SQSRestServerBuilder.withInterface("127.0.0.1").withDynamicPort().start();
    // waitUntilStarted() gives the dynamically bound port.
    String endpoint = "http://127.0.0.1:" + server.waitUntilStarted().localAddress().getPort();
    try (SqsAsyncClient client = SqsAsyncClient.builder().endpointOverride(URI.create(endpoint))
        .region(Region.US_EAST_1)
        .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("local", "local")))
        .build()) {
      for (String queue : QUEUES) {
        client.createQueue(request -> request.queueName(queue)).join();
      }
    }
    // Points the application's SQS client at the emulator; a system property reaches the context
    // that starts later.
    System.setProperty("spring.cloud.aws.sqs.endpoint", endpoint);
    // Stopped when the class's extension context closes, after the application context is closed.
    context.getStore(ExtensionContext.Namespace.create(SqsITExtension.class))
        .put("sqs", (ExtensionContext.Store.CloseableResource) server::stopAndWait);
  }

  @Override
  public void afterAll(ExtensionContext context) {
    super.afterAll(context);
    // Cleared so later test classes do not reach a stopped emulator.
    System.clearProperty("spring.cloud.aws.sqs.endpoint");
  }
}
