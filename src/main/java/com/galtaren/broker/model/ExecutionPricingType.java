/*
 * Lists the execution pricing types, each with a short name and a display name, and resolves a
 * type from its constant name through a static map filled once at class load.
 */
package com.galtaren.broker.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ExecutionPricingType {

    PriceAtSize("PriceAtSize", "Price at Size"),
    WeightedAverage("WeightedAverage", "Weighted Avg"),
    BestPriceFOK("BestPriceFOK", "Best Price FOK");

    private String name;
    private String fullName;
    private final static Map<String, ExecutionPricingType> lookup = new HashMap<>();

    static {
        // Keys are name(), the constant identifier, not the name field; for every constant here
        // the two strings are equal.
        for (ExecutionPricingType s : EnumSet.allOf(ExecutionPricingType.class))
            lookup.put(s.name(), s);
    }

    ExecutionPricingType(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /** @return the full name */
    public String getFullName() {
        return fullName;
    }

    public static ExecutionPricingType getExecutionPricingType(String type) {
        return lookup.get(type);
    }
}
