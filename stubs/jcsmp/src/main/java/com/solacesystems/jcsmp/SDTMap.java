// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Structured data map: names to values of the types {@link #isSupported(Object)} allows. */
public final class SDTMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    SDTMap() {
    }

    static boolean isSupported(Object value) {
        return value == null || value instanceof String || value instanceof Boolean || value instanceof Character
                || value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long
                || value instanceof Float || value instanceof Double || value instanceof byte[]
                || value instanceof SDTMap || value instanceof SDTStream || value instanceof Destination;
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) throws SDTException {
        return values.get(key);
    }

    public byte[] getBytes(String key) throws SDTException {
        final Object value = values.get(key);
        if (value != null && !(value instanceof byte[])) {
            throw new SDTException(key + " holds a " + value.getClass().getSimpleName() + ", not bytes");
        }
        return (byte[]) value;
    }

    public void putMap(String key, SDTMap value) throws SDTException {
        putObject(key, value);
    }

    public void putStream(String key, SDTStream value) throws SDTException {
        putObject(key, value);
    }

    public void putDouble(String key, Double value) throws SDTException {
        putObject(key, value);
    }

    public void putString(String key, String value) throws SDTException {
        putObject(key, value);
    }

    public void putObject(String key, Object value) throws SDTException {
        if (key == null || key.isEmpty()) {
            throw new SDTException("A map key must not be empty");
        }
        if (!isSupported(value)) {
            throw new SDTException("Unsupported type " + value.getClass().getName() + " for " + key);
        }
        values.put(key, value);
    }

    SDTMap copy() {
        final SDTMap copy = new SDTMap();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SDTMap && ((SDTMap) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
