// Stands in for the broker client API: written from its callers in this project, backed by an in-JVM broker.
package com.solacesystems.jcsmp;

import java.util.ArrayList;
import java.util.List;

/** Structured data stream: values written in order and read back from a position. */
public final class SDTStream {
    private final List<Object> values = new ArrayList<>();
    private int position;

    SDTStream() {
    }

    public boolean hasRemaining() {
        return position < values.size();
    }

    public Object read() throws SDTException {
        if (!hasRemaining()) {
            throw new SDTException("No more values in the stream");
        }
        return values.get(position++);
    }

    public void rewind() {
        position = 0;
    }

    public void writeMap(SDTMap value) {
        writeObject(value);
    }

    public void writeStream(SDTStream value) {
        writeObject(value);
    }

    public void writeDouble(Double value) {
        writeObject(value);
    }

    /** Appends the value; a type a stream cannot hold is refused with IllegalArgumentException. */
    public void writeObject(Object value) {
        if (!SDTMap.isSupported(value)) {
            throw new IllegalArgumentException("Unsupported type " + value.getClass().getName());
        }
        values.add(value);
    }

    SDTStream copy() {
        final SDTStream copy = new SDTStream();
        copy.values.addAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SDTStream && ((SDTStream) o).values.equals(values);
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
