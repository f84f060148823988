package com.galtaren.spaces.aggregation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group of an aggregated query: its group-by values and reported values, by alias.
 */
public class AggregatedQueryResult {
    /**
     * Group-by aliases are set first, then reported aliases, which is the order toString shows; a
     * shared alias keeps the last value set.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    void setValue(String alias, Object value) {
        values.put(alias, value);
    }

    public Object getValue(String alias) {
        return values.get(alias);
    }

    public String toString() {
        return values.toString();
    }
}
