package com.galtaren.message;

import java.io.Serializable;

/**
 * A named message constant, such as a {@link MessageEvent} or a {@link MessageStatus}. The
 * subclasses compare by name, so the hash code is that of the name.
 */
public abstract class MessageConstantC implements Serializable {

    private final String name;

    protected MessageConstantC(String newName) {
        name = newName;
    }

    public String getName() {
        return name;
    }

    public int hashCode() {
        // A null name hashes to 0, so unnamed constants can still go into hash-based collections.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
