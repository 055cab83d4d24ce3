package com.jalverex.connector.sapis.util;

import com.sap.it.api.ITApiFactory;
import com.sap.it.api.exception.InvalidContextException;
import com.sap.it.api.keystore.KeystoreService;
import com.sap.it.api.keystore.exception.KeystoreException;
import com.solacesystems.jcsmp.JCSMPProperties;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.camel.RuntimeCamelException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for configuring truststore settings via CPI keystore service based on adapter custom properties. This
 * class provides centralized logic for checking the ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE flag and configuring the
 * CPI keystore service integration for JCSMP properties.
 */
public final class CpiKeystoreUtil {

	private static final Logger LOG = LoggerFactory.getLogger(CpiKeystoreUtil.class);

	// Private constructor to prevent instantiation
	private CpiKeystoreUtil() {
		throw new UnsupportedOperationException("Utility class cannot be instantiated");
	}

	/**
	 * Checks adapter custom properties and configures CPI keystore service if
	 * ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE is enabled.
	 * 
	 * @param jcsmpProperties   The JCSMP properties from endpoint configuration
	 * @param targetProperties The target properties object to configure with CPI
	 *                          keystore
	 */
	public static void configureCpiKeystoreIfEnabled(Map<String, Object> jcsmpProperties, Properties targetProperties) {
		// A null or empty map means no adapter custom properties were set, so the CPI truststore
		// is never consulted and targetProperties is left untouched.
		if (jcsmpProperties == null || jcsmpProperties.isEmpty()) {
			return;
		}

		// The flag is read from the endpoint map, but the truststore is written to the separate
		// targetProperties object.
		if (isAdapterCustomPropertyEnabled(jcsmpProperties, "ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE")) {
			configureCpiKeystore(targetProperties);
		}
	}

	/**
	 * Checks adapter custom properties and configures CPI keystore service for
	 * JCSMPProperties if ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE is enabled.
	 * 
	 * @param endpointJcsmpProperties The JCSMP properties from endpoint configuration
	 * @param jcsmpProperties   The target JCSMPProperties object to configure with
	 *                         CPI keystore
	 */
	public static void configureCpiKeystoreIfEnabledForJCSMPProperties(Map<String, Object> endpointJcsmpProperties,
			JCSMPProperties jcsmpProperties) {
		if (endpointJcsmpProperties == null || endpointJcsmpProperties.isEmpty()) {
			return;
		}

		if (isAdapterCustomPropertyEnabled(endpointJcsmpProperties, "ADAPTER.CUSTOM_PROP.USE_CPI_TRUSTSTORE")) {
			configureCpiKeystoreForJCSMPProperties(jcsmpProperties);
		}
	}

	/**
	 * Checks if the specified adapter custom property is enabled.
	 * 
	 * @param jcsmpProperties       The JCSMP properties map
	 * @param propertyKey  The property key to check
	 * @return true if the property is present and set to "true", false otherwise
	 */
	private static boolean isAdapterCustomPropertyEnabled(Map<String, Object> jcsmpProperties, String propertyKey) {
		Object value = jcsmpProperties.get(propertyKey);
		// Accepts any value whose string form trims to "true" in any case, so Boolean.TRUE, "TRUE"
		// and " true " all enable it; anything else, including "yes" or "1", counts as disabled.
		return value != null && Boolean.TRUE.toString().equalsIgnoreCase(value.toString().trim());
	}

	/**
	 * Configures Solace Connector to use in-memory trust store from CPI keystore service. This provides seamless
	 * integration into CPI environment by using available truststore to establish secure connections.
	 * 
	 * @param properties The properties to configure with CPI keystore trust store
	 */
	@SuppressWarnings("deprecation")
	private static void configureCpiKeystore(Properties properties) {
		LOG.debug("Configuring CPI keystore service integration");

		try {
			// Get the keystore service instance
			final KeystoreService keyStoreService = ITApiFactory.getService(KeystoreService.class, null);

			// Get trust managers from CPI keystore service
			TrustManager[] trustManagers = keyStoreService.getTrustManagers();

			// An empty or null trust manager array only logs a warning and leaves properties
			// unchanged, so the connection falls back to whatever truststore settings it already
			// has.
			if (trustManagers != null && trustManagers.length > 0) {
				// Create in-memory keystore from trust managers
				KeyStore inMemoryTrustStore = createInMemoryTrustStoreFromTrustManagers(trustManagers);

				// Configure Solace Connector to use in-memory trust store
				properties.put("jcsmp.SSL_IN_MEMORY_TRUST_STORE", inMemoryTrustStore);

				LOG.info("Successfully configured in-memory truststore from CPI keystore service with {} trust managers",
						trustManagers.length);
			} else {
				LOG.warn("No trust managers found from CPI keystore service");
			}

		} catch (InvalidContextException | KeystoreException e) {
			LOG.error("Error configuring CPI keystore service: {}", e.getMessage(), e);
			// Every failure, including a lookup or keystore error, is rethrown unchecked, so
			// enabling the flag outside a working CPI context stops endpoint setup instead of
			// silently continuing.
			throw new org.apache.camel.RuntimeCamelException("Failed to configure CPI keystore service", e);
		} catch (Exception e) {
			LOG.error("Unexpected error configuring CPI keystore service: {}", e.getMessage(), e);
			throw new org.apache.camel.RuntimeCamelException("Failed to configure CPI keystore service", e);
		}
	}

	/**
	 * Configures Solace Connector to use in-memory trust store from CPI keystore service. This provides seamless
	 * integration into CPI environment by using available truststore to establish secure connections.
	 * 
	 * @param jcsmpProperties The JCSMPProperties to configure with CPI keystore trust store
	 */
	private static void configureCpiKeystoreForJCSMPProperties(JCSMPProperties jcsmpProperties) {
		LOG.debug("Configuring CPI keystore service integration for JCSMPProperties");

		try {
			// Get the keystore service instance
			final KeystoreService keyStoreService = ITApiFactory.getService(KeystoreService.class, null);

			// Get trust managers from CPI keystore service
			TrustManager[] trustManagers = keyStoreService.getTrustManagers();

			if (trustManagers != null && trustManagers.length > 0) {
				// Create in-memory keystore from trust managers
				KeyStore inMemoryTrustStore = createInMemoryTrustStoreFromTrustManagers(trustManagers);

				// Configure Solace Connector to use in-memory trust store
				jcsmpProperties.setProperty("SSL_IN_MEMORY_TRUST_STORE", inMemoryTrustStore);

				LOG.info(
						"Successfully configured in-memory truststore from CPI keystore service with {} trust managers on JCSMPProperties",
						trustManagers.length);
			} else {
				LOG.warn("No trust managers found from CPI keystore service");
			}

		} catch (InvalidContextException | KeystoreException e) {
			LOG.error("Error configuring CPI keystore service for JCSMPProperties: {}", e.getMessage(), e);
			// Same failure policy as configureCpiKeystore: any error aborts configuration with a
			// RuntimeCamelException.
			throw new org.apache.camel.RuntimeCamelException("Failed to configure CPI keystore service", e);
		} catch (Exception e) {
			LOG.error("Unexpected error configuring CPI keystore service for JCSMPProperties: {}", e.getMessage(), e);
			throw new org.apache.camel.RuntimeCamelException("Failed to configure CPI keystore service", e);
		}
	}

	/**
	 * Creates an in-memory KeyStore from the provided trust managers. Extracts
	 * certificates from all accepted issuers of all trust managers and adds them to
	 * a new in-memory truststore.
	 * 
	 * @param trustManagers Array of trust managers obtained from CPI keystore
	 *                      service
	 * @return KeyStore containing all trusted certificates from the trust managers
	 */
	private static KeyStore createInMemoryTrustStoreFromTrustManagers(TrustManager[] trustManagers) {
		try {
			// Initialize empty PKCS12 keystore in memory
			KeyStore inMemoryTrustStore = KeyStore.getInstance("PKCS12");
			// Loading with null stream and null password is what initialises an empty keystore;
			// entries cannot be added before load is called.
			inMemoryTrustStore.load(null, null); // Initialize empty keystore

			// certIndex runs across all trust managers rather than restarting for each one, so
			// aliases such as cpi-trust-tm0-cert0 and cpi-trust-tm1-cert1 stay unique even without
			// the tm prefix.
			int certIndex = 0;

			// Iterate through all provided trust managers
			for (int tmIndex = 0; tmIndex < trustManagers.length; tmIndex++) {
				TrustManager trustManager = trustManagers[tmIndex];

				// Only process X509TrustManager instances
				if (trustManager instanceof X509TrustManager) {
					X509TrustManager x509TrustManager = (X509TrustManager) trustManager;

					// Get all accepted issuers (trusted certificates)
					X509Certificate[] acceptedIssuers = x509TrustManager.getAcceptedIssuers();

					if (acceptedIssuers != null) {
						LOG.debug("Processing X509TrustManager {} with {} accepted issuers", tmIndex,
								acceptedIssuers.length);

						// Add each trusted certificate to the in-memory keystore
						for (X509Certificate cert : acceptedIssuers) {
							// Generate unique alias for each certificate
							String alias = String.format("cpi-trust-tm%d-cert%d", tmIndex, certIndex);

							// Add certificate to keystore
							inMemoryTrustStore.setCertificateEntry(alias, cert);

							LOG.debug("Added certificate to in-memory truststore with alias: {} (Subject: {})", alias,
									cert.getSubjectDN().getName());

							// The final count logged below is the number of entries added; the
							// same certificate offered by two trust managers is stored twice under
							// different aliases.
							certIndex++;
						}
					} else {
						LOG.debug("X509TrustManager {} has no accepted issuers", tmIndex);
					}
				} else {
					// Non-X509 trust managers are skipped, so a result with zero certificates is
					// possible and is still returned.
					LOG.debug("TrustManager {} is not an X509TrustManager (type: {})", tmIndex,
							trustManager.getClass().getSimpleName());
				}
			}

			LOG.debug("Created in-memory truststore with {} certificates from {} trust managers", certIndex,
					trustManagers.length);

			return inMemoryTrustStore;

		} catch (KeyStoreException | CertificateException | IOException 
				| NoSuchAlgorithmException e) {
			LOG.error("Error creating in-memory truststore from trust managers: {}", e.getMessage(), e);
			throw new RuntimeCamelException(
					"Failed to create in-memory truststore from trust managers", e);
		}
	}

}
