package com.galtaren.spaces.serialize;

/**
 * The full view: every annotated field is written.
 */
public class DefaultSerializationView implements SerializationView {
}
