/*
 * Runs the superclass setup, then starts a PubSubStubServer on port 0 before the test class and
 * exposes its host through the emulator-host system property. afterAll clears the property and
 * stops the server.
 */
package com.jalverex.connector.gcppubsub;

import com.jalverex.connector.test.extensions.AbstractBasicITExtension;
import com.jalverex.stubs.gcppubsub.PubSubStubServer;

import java.io.IOException;

import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Points the connector at the stand-in broker (through AbstractBasicITExtension) and at a Pub/Sub
 * stand-in started for the test class.
 */
public class GcpPubSubITExtension extends AbstractBasicITExtension {

	/**
	 * Static so that test classes can read what the stub published, delivered and acknowledged.
	 */
	static PubSubStubServer pubSub;

	@Override
	protected String getVendorBinderName() {
		return "pubsub";
	}

	@Override
	public void beforeAll(ExtensionContext context) {
		super.beforeAll(context);
		try {
			pubSub = PubSubStubServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set only after start returns, so the property carries the host and port the stub
		// actually bound.
		System.setProperty("spring.cloud.gcp.pubsub.emulator-host", pubSub.getEmulatorHost());
	}

	@Override
	public void afterAll(ExtensionContext context) {
		super.afterAll(context);
		System.clearProperty("spring.cloud.gcp.pubsub.emulator-host");
		pubSub.stop();
	}
}
