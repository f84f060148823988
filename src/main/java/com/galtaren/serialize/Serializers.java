/*
 * getRequestSerializer throws IllegalArgumentException for every SerializerType and names the type
 * in its message.
 */
package com.galtaren.serialize;

public class Serializers {

    public enum SerializerType {
        Default,
        Reference,
    }

    Serializer getRequestSerializer(SerializerType what) {
        throw new IllegalArgumentException("Cannot find a serializer for type: " + what);
    }

}
