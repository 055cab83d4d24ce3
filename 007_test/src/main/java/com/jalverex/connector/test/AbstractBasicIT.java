/*
 * Runs a Spring Boot integration test under the "basic" profile against a Solace broker container
 * supplied by the Container extension, sending GET requests through MockMvc to actuator endpoints
 * and expecting HTTP 200. Subclasses supply only the vendor binder name, which the health test
 * uses to read that binder's status next to the solace binder's. DirtiesContext discards the
 * application context after the class, so each subclass starts with a fresh one.
 */
package com.jalverex.connector.test;

import com.jalverex.connector.test.core.junit.extensions.container.Container;
import com.jalverex.connector.test.core.junit.extensions.container.providers.SolaceContainerProvider;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static java.lang.String.format;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@ActiveProfiles("basic")
@Container(SolaceContainerProvider.class)
@AutoConfigureMockMvc
@DirtiesContext
public abstract class AbstractBasicIT {

  /**
   * MockMvc is provided by AutoConfigureMockMvc, so requests go through the servlet stack without
   * opening a network port.
   */
  @Autowired
  protected MockMvc mvc;

  /**
   * The returned name becomes a key in the health JSON; returning "abc" makes the health test read
   * components.binders.components.abc.status.
   */
  protected abstract String getVendorBinderName();

  @Test
  public void testHealthEndpointIsEnabledAndBindersHealth() throws Exception {
    // andExpectAll evaluates every matcher and reports all failures together, so a DOWN vendor
    // binder and a DOWN aggregate both show up in one run.
    mvc
      .perform(get("/actuator/health"))
      .andExpectAll(
          status().isOk(),
          jsonPath("status").value("UP"),

          jsonPath(format("components.binders.components.%s.status", getVendorBinderName())).value("UP"),
          jsonPath("components.binders.components.solace.status").value("UP"),
          jsonPath("components.binders.status").value("UP")
      );
  }

  /**
   * These endpoint tests check only the status code; any response other than 200, such as 404 for
   * an endpoint that is not exposed, fails them.
   */
  @Test
  public void testMetricsEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/metrics"))
      .andExpect(status().isOk());
  }

  @Test
  public void testLoggersEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/loggers"))
      .andExpect(status().isOk());
  }

  /**
   * Skipped by JUnit while the Disabled annotation is present.
   */
  @Disabled("This endpoint returns 403 - will need to dig into why this endpoint is enabled in the first place")
  @Test
  public void testLogfileEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/logfile"))
      .andExpect(status().isOk());
  }

  @Test
  public void testChannelsEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/channels"))
      .andExpect(status().isOk());
  }

  @Test
  public void testEnvEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/env"))
      .andExpect(status().isOk());
  }

  /**
   * workflows and leaderelection are not Spring Boot's standard actuator endpoints, so they pass
   * only when the application under test registers them.
   */
  @Test
  public void testWorkflowsEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/workflows"))
      .andExpect(status().isOk());
  }

  @Test
  public void testLeaderElectionEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/leaderelection"))
      .andExpect(status().isOk());
  }

  @Test
  public void testBindingsEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/bindings"))
      .andExpect(status().isOk());
  }

  @Test
  public void testInfoEndpointIsEnabled() throws Exception {
    mvc
      .perform(get("/actuator/info"))
      .andExpect(status().isOk());
  }
}
