package com.jalverex.connector.test.core.junit.extensions.container;

import com.jalverex.connector.test.core.junit.extensions.container.providers.ContainerProvider;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Starts the container of the given provider before the test class's other extensions run their
 * beforeAll, and stops it after the class; its resources are found with
 * {@link VendorContainerExtension#getResource} under the container id "default".
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@ExtendWith(VendorContainerExtension.class)
public @interface Container {

  Class<? extends ContainerProvider> value();
}
