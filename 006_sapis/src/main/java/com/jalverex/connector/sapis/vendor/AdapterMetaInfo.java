/*
 * Constants that identify this vendor build of the connector: its URI scheme, name, vendor, and
 * the concrete component and endpoint classes.
 */
package com.jalverex.connector.sapis.vendor;

import com.jalverex.connector.sapis.SolacePubSubPlusComponent;
import com.jalverex.connector.sapis.SolacePubSubPlusEndpoint;
import com.jalverex.connector.sapis.vendor.solace.SolaceSolacePubSubPlusComponent;
import com.jalverex.connector.sapis.vendor.solace.SolaceSolacePubSubPlusEndpoint;

public class AdapterMetaInfo {
    public static final String SCHEME = "pubsubplus-connector-sap-is";
    public static final String NAME = "SolacePubSubPlus";
    public static final String VENDOR = "Solace";

    /**
     * The bounded wildcard lets only subclasses of the base component or endpoint be assigned.
     */
    public static Class<? extends SolacePubSubPlusComponent> COMPONENT_CLASS = SolaceSolacePubSubPlusComponent.class;
    public static Class<? extends SolacePubSubPlusEndpoint> ENDPOINT_CLASS = SolaceSolacePubSubPlusEndpoint.class;
}
