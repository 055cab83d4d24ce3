// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

/** Class of service of a message. */
public enum User_Cos {
    COS_1(0), COS_2(1), COS_3(2);

    private final int value;

    User_Cos(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
