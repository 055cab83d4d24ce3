package com.jalverex.connector.core.io.properties;

import com.salesforce.eventbus.protobuf.ReplayPreset;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Defaults here apply to every binding unless a binding overrides them under its own entry.
 */
@Data
@ConfigurationProperties("spring.cloud.stream.salesforce.default.consumer")
public class  SFDCConsumerProperties {

	/**
	 * The batch count: the number of events that are requested per event handler batch. The default is 10.
	 */
    private int batchSize = 10;
/**
 * The replay preset to subscribe with. The default is LATEST.
 */
    private ReplayPreset replayPreset =  ReplayPreset.LATEST;
/**
 * The replay id to subscribe from, Base64-encoded as in the SALESFORCE_REPLAY_ID header; none by default.
 */
    private String replayId = null;
/**
 * The name of the LVQ (last value queue) on the Solace broker.
 */
    private String lvq;
/**
 * Whether the LVQ is created if it does not exist. The default is CREATE_IF_NOT_EXISTS.
 */
    private LVQProvisionMode lvqProvisionMode = LVQProvisionMode.CREATE_IF_NOT_EXISTS;

    /**
     * CREATE_IF_NOT_EXISTS provisions the LVQ when missing; NONE leaves provisioning alone.
     */
    public enum LVQProvisionMode {

        CREATE_IF_NOT_EXISTS,
        NONE
    }
}
