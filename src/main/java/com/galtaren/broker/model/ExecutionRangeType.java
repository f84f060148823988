/*
 * Lists the two execution range units, pips and percent of spread, each with a short name and a
 * display label, and maps constant names back to constants.
 */
package com.galtaren.broker.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ExecutionRangeType {

    Pips("Pips", "Pips"),
    PercentSpread("PercentSpread", "% Spd");

    private String name, fullName;
    private final static Map<String, ExecutionRangeType> lookup = new HashMap<>();
    static {
        for (ExecutionRangeType s : EnumSet.allOf(ExecutionRangeType.class)) {
            lookup.put(s.name(), s);
        }
    }

    ExecutionRangeType(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    /**
     * Returns the execution range type name
     * @return the name */
    public String getName() {
        return name;
    }
   
    /** Returns the descriptive name
     * @return the fullName */
    public String getFullName() {
        return fullName;
    }

    /**
     * Returns null for a null or unknown string, because HashMap.get finds no entry; matching is
     * case-sensitive.
     */
    public static ExecutionRangeType getExecutionRangeType(String type) {
        return lookup.get(type);
    }
}
