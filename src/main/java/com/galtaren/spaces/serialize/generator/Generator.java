package com.galtaren.spaces.serialize.generator;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * Writes a space document as JSON, handing on to a Jackson generator.
 */
public class Generator {
    private final JsonGenerator generator;

    /**
     * Every method writes straight to this Jackson generator, so callers must keep Jackson's
     * rules: a field name before each value inside an object, and matched start and end calls.
     */
    public Generator(JsonGenerator generator) {
        this.generator = generator;
    }

    public void writeStartObject() throws IOException {
        generator.writeStartObject();
    }

    public void writeEndObject() throws IOException {
        generator.writeEndObject();
    }

    public void writeStartArray() throws IOException {
        generator.writeStartArray();
    }

    public void writeEndArray() throws IOException {
        generator.writeEndArray();
    }

    public void writeFieldName(String name) throws IOException {
        generator.writeFieldName(name);
    }

    public void writeString(String value) throws IOException {
        generator.writeString(value);
    }

    public void writeStringField(String name, String value) throws IOException {
        generator.writeStringField(name, value);
    }

    /**
     * An int argument picks this long overload rather than the double one, because long is the
     * more specific widening.
     */
    public void writeNumber(long value) throws IOException {
        generator.writeNumber(value);
    }

    public void writeNumber(double value) throws IOException {
        generator.writeNumber(value);
    }

    public void writeNumberField(String name, long value) throws IOException {
        generator.writeNumberField(name, value);
    }

    public void writeNumberField(String name, double value) throws IOException {
        generator.writeNumberField(name, value);
    }

    public void writeBoolean(boolean value) throws IOException {
        generator.writeBoolean(value);
    }

    public void writeNull() throws IOException {
        generator.writeNull();
    }

    public void writeNullField(String name) throws IOException {
        generator.writeNullField(name);
    }

    /**
     * Output may stay in Jackson's buffer until this is called; the generator is not closed here.
     */
    public void flush() throws IOException {
        generator.flush();
    }
}
