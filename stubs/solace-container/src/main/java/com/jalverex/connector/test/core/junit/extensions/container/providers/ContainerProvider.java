// Stand-in: the contract of the containers the connectors' integration tests start, named by
// @Container; written from its callers in this project.
package com.jalverex.connector.test.core.junit.extensions.container.providers;

import java.util.Map;

/**
 * Starts one container for a test class and hands out what the tests use of it, by resource name.
 * A provider has a public no-argument constructor.
 */
public interface ContainerProvider extends AutoCloseable {

  /**
   * Starts the container.
   *
   * @return the container's resources by name
   */
  Map<String, Object> start() throws Exception;

  /**
   * Stops the container.
   */
  @Override
  void close();
}
