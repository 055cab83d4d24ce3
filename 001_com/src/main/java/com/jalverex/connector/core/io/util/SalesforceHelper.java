/*
 * Converts between event payloads and Avro binary. deserializeRecord decodes received payloads.
 * createProducerEvent parses the topic schema, turns the outgoing payload into Avro values through
 * toJavaValue and toAvro, and wraps the encoded bytes in a ProducerEvent. toAvro walks the schema
 * recursively and coerces each value to its field's type. calculateRetryDelay stands apart from
 * the rest, and no member keeps state between calls.
 */
package com.jalverex.connector.core.io.util;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.salesforce.eventbus.protobuf.ProducerEvent;
import com.salesforce.eventbus.protobuf.SchemaInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

/**
 * Avro encoding and decoding of event payloads against the topic schemas, and the retry delay
 * shared by listeners and publishers.
 */
public final class SalesforceHelper {

    /**
     * Start of the exponential backoff and its ceiling, both in milliseconds.
     */
    private static final long BASE_RETRY_DELAY_MS = 1000;
    private static final long MAX_RETRY_DELAY_MS = 60000;
    /**
     * One parser for all JSON payloads; a Gson instance can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private SalesforceHelper() {
    }

    /**
     * Decodes an Avro binary payload written with the given schema.
     */
    public static GenericRecord deserializeRecord(Schema schema, ByteString payload) throws IOException {
        GenericDatumReader<GenericRecord> reader = new GenericDatumReader<>(schema);
        // The decoder reads straight from the ByteString's input stream; passing null for the
        // reused record and decoder makes each call build new ones.
        return reader.read(null, DecoderFactory.get().binaryDecoder(payload.newInput(), null));
    }

    /**
     * Encodes the payload against the schema of the topic. The payload is an Avro record, a Map,
     * or JSON text (String or UTF-8 bytes) whose fields are named as in the schema; fields it
     * lacks take their schema defaults. The event id is the correlation id, which the publish
     * result returns as its correlation key.
     */
    public static ProducerEvent createProducerEvent(SchemaInfo schemaInfo, Object payload, String correlationId)
            throws IOException {
        // The schema JSON is parsed again on every call.
        Schema schema = getSchemaFromSchemaInfo(schemaInfo);
        // A GenericRecord is written as it is. Any other payload is parsed as JSON and then
        // converted field by field against the schema, so the text {"Text__c":"hi"} becomes a
        // record with Text__c hi and its other fields at their defaults.
        Object record = payload instanceof GenericRecord ? payload : toAvro(schema, toJavaValue(payload));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The direct encoder writes to out without a buffer of its own; flush is still called so
        // that every byte is in out before it is copied.
        BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
        new GenericDatumWriter<Object>(schema).write(record, encoder);
        encoder.flush();

        return ProducerEvent.newBuilder()
                .setId(correlationId)
                .setSchemaId(schemaInfo.getSchemaId())
                .setPayload(ByteString.copyFrom(out.toByteArray()))
                .build();
    }

    /**
     * Delay before retry number {@code attempt} (from 1): one second, doubled on each attempt, at
     * most a minute.
     */
    public static long calculateRetryDelay(int attempt) {
        // Attempt 1 gives 1000 ms, 2 gives 2000 and 4 gives 8000. From attempt 7 on the shift
        // stays at 6, which gives 64000 ms, and the minute ceiling turns that into 60000. Attempts
        // of 0 or less count as 1, and capping the shift keeps large attempt numbers from
        // overflowing it.
        int doublings = Math.min(Math.max(attempt - 1, 0), 6);
        return Math.min(BASE_RETRY_DELAY_MS << doublings, MAX_RETRY_DELAY_MS);
    }

    public static Schema getSchemaFromSchemaInfo(SchemaInfo schemaInfo) {
        return new Schema.Parser().parse(schemaInfo.getSchemaJson());
    }

    private static Object toJavaValue(Object payload) {
        // Bytes are read as UTF-8 JSON text. Gson turns JSON objects into maps, arrays into lists
        // and numbers into Double, which toAvro then narrows; any other payload, such as a Map,
        // passes on unchanged.
        if (payload instanceof byte[] bytes) {
            payload = new String(bytes, StandardCharsets.UTF_8);
        }
        return payload instanceof String json ? GSON.fromJson(json, Object.class) : payload;
    }

    private static Object toAvro(Schema schema, Object value) {
        switch (schema.getType()) {
            case UNION:
                // For a nullable field such as ["null","string"], a null value stays null and any
                // other value is converted against the first branch that is not null, here string.
                if (value == null) {
                    return null;
                }
                for (Schema branch : schema.getTypes()) {
                    if (branch.getType() != Schema.Type.NULL) {
                        return toAvro(branch, value);
                    }
                }
                // Reached only when every branch is null.
                return null;
            case RECORD:
                GenericRecordBuilder builder = new GenericRecordBuilder(schema);
                // Fields absent from the map stay unset, so build fills in their schema defaults;
                // build fails for an absent field that has no default.
                Map<?, ?> fields = (Map<?, ?>) value;
                for (Schema.Field field : schema.getFields()) {
                    if (fields.containsKey(field.name())) {
                        builder.set(field, toAvro(field.schema(), fields.get(field.name())));
                    }
                }
                return builder.build();
            case ARRAY:
                List<Object> items = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    items.add(toAvro(schema.getElementType(), item));
                }
                return items;
            case MAP:
                Map<String, Object> entries = new LinkedHashMap<>();
                ((Map<?, ?>) value).forEach((k, v) -> entries.put(k.toString(), toAvro(schema.getValueType(), v)));
                return entries;
            case ENUM:
                // The symbol is the value's text.
                return new GenericData.EnumSymbol(schema, value.toString());
            case STRING:
                return value.toString();
            case BYTES:
                return ByteBuffer.wrap(value instanceof byte[] b ? b : value.toString().getBytes(StandardCharsets.UTF_8));
            case INT:
                // For INT, LONG, FLOAT and DOUBLE a Number is converted, so the Double 5.0 that
                // Gson yields for a long field becomes 5L; any other value is parsed from its
                // text.
                return value instanceof Number n ? n.intValue() : Integer.parseInt(value.toString());
            case LONG:
                return value instanceof Number n ? n.longValue() : Long.parseLong(value.toString());
            case FLOAT:
                return value instanceof Number n ? n.floatValue() : Float.parseFloat(value.toString());
            case DOUBLE:
                return value instanceof Number n ? n.doubleValue() : Double.parseDouble(value.toString());
            case BOOLEAN:
                // A value that is not a Boolean goes through Boolean.parseBoolean, so any text
                // other than true, in any case, gives false.
                return value instanceof Boolean b ? b : Boolean.parseBoolean(value.toString());
            // Other types, such as FIXED or NULL, pass through unchanged.
            default:
                return value;
        }
    }
}
