package com.galtaren.message.query;

import java.io.Serializable;

/**
 * A named parameter of a named query: its key and value (see NamedCriteria).
 *
 * @param <V> the type of the value
 */
public class QueryParameter<V> implements Serializable {

    private String key;
    private V value;

    /**
     * Key and value stay null until set.
     */
    public QueryParameter() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public String toString() {
        // A null key or value prints as "null", e.g. "rate=null".
        return key + '=' + value;
    }
}
