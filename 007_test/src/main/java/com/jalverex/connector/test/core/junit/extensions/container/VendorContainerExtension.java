package com.jalverex.connector.test.core.junit.extensions.container;

import com.jalverex.connector.test.core.junit.extensions.container.providers.ContainerProvider;

import java.util.Map;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionConfigurationException;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ExtensionContext.Namespace;
import org.junit.platform.commons.support.AnnotationSupport;

/**
 * Starts the containers a test class names with {@link Container} and keeps their resources in the
 * class's extension store, where {@link #getResource} finds them; each container stops when the
 * class is done.
 */
public class VendorContainerExtension implements BeforeAllCallback {

  private static final Namespace NAMESPACE = Namespace.create(VendorContainerExtension.class);
  private static final String CONTAINER_ID = "default";

  @Override
  public void beforeAll(ExtensionContext context) throws Exception {
    Container container = AnnotationSupport
        .findAnnotation(context.getRequiredTestClass(), Container.class)
        .orElseThrow(() -> new ExtensionConfigurationException("No @Container on "
            + context.getRequiredTestClass().getName()));
    ExtensionContext.Store store = context.getStore(NAMESPACE);
    // Store lookups also search the enclosing class's store, so a nested test class reuses the
    // container its outer class already started.
    if (store.get(CONTAINER_ID) != null) {
      return;
    }
    // The provider class needs an accessible no-argument constructor; any failure here fails the
    // whole test class.
    ContainerProvider provider = container.value().getDeclaredConstructor().newInstance();
    // Stored first, so that the container is stopped even when it fails to start.
    store.put(CONTAINER_ID + ".provider", (ExtensionContext.Store.CloseableResource) provider::close);
    // The map that start returns is what getResource reads, keyed by resource name.
    store.put(CONTAINER_ID, provider.start());
  }

  /**
   * What the container registered under the given id registered under the given name.
   *
   * @throws IllegalStateException when no container of that id runs or it has no such resource
   */
  public static <T> T getResource(ExtensionContext context, Class<T> type, String containerId,
      String resourceName) {
    Map<?, ?> resources = context.getStore(NAMESPACE).get(containerId, Map.class);
    if (resources == null) {
      throw new IllegalStateException("No container '" + containerId + "' is running");
    }
    Object resource = resources.get(resourceName);
    // A missing name gives null, which also fails isInstance, so an absent resource and a
    // wrong-typed one raise the same error.
    if (!type.isInstance(resource)) {
      throw new IllegalStateException("Container '" + containerId + "' has no " + type.getSimpleName()
          + " named '" + resourceName + "'");
    }
    return type.cast(resource);
  }
}
