/*
 * Enumerates the ways quotes from liquidity providers can be aggregated, each with a short code
 * id, a short display name and a longer description. A static map, built once when the enum class
 * initializes, turns an id back into its constant so a stored id string can be resolved.
 */
package com.galtaren.aggregation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines how aggregators aggregate FX Quotes from the LPs
 */
public enum AggregationMethod {
    /**
     * Ids are case-sensitive lookup keys and all ten are distinct; adding a constant with an id
     * already in use would make the lookup return only the later one.
     */
    BEST_PRICE("T", "BEST PRICE", "Best Price"),
    FULL_BOOK("F", "FULL BOOK", "Full Book"),
    RAW_BOOK("RW", "RAW BOOK", "Unaggregated Full Book"),
    MULTI_PRICE_MARKET("M", "MULTI PRICE MARKET", "Multi-Price Market"),
    MULTI_PRICE_TIERS("D", "MULTI PRICE TIERS", "Multi-Price Tiers"),
    WEIGHTED_AVERAGE("V", "WEIGHTED AVERAGE", "Weighted Average"),
    /**
     * Synthetic Full Book : Weighted Average Split
     */
    FB_WEIGHTED_AVERAGE("SV", "FB WEIGHTED AVERAGE", "Synthetic Full Book (Weighted Average)"),
    /**
     * Synthetic Full Book : Multi Tier Price Split
     */
    FB_MULTI_PRICE_TIERS("SD", "FB MULTI TIER PRICES", "Synthetic Full Book (Multi-Price Tiers)"),
    /**
     * RFS Full Book, multiple providers quote
     */
    RFS_FULL_BOOK("RFB", "RFS Full Book", "RFS Full book, multiple providers quote"),

    /**
     * RFS Swap Full Book, multiple providers quote
     */
    RFS_SWAP_FULL_BOOK("RSFB", "RFS Swap Full Book", "RFS Swap Full book, multiple providers quote");

    private static final Map<String, AggregationMethod> lookup = new HashMap<String, AggregationMethod>();


    static {
        // Fills the map from every constant before any lookup can run.
        for (AggregationMethod s : EnumSet.allOf(AggregationMethod.class))
            lookup.put(s.getId(), s);
    }

    private String id;
    private String shortName;
    private String description;

    private AggregationMethod(String id, String shortName, String description) {
        this.id = id;
        this.shortName = shortName;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for an id with no matching constant, including null or a differently cased code
     * such as "t".
     */
    public static AggregationMethod getAggregationMethod(String id) {
        return lookup.get(id);
    }
}
