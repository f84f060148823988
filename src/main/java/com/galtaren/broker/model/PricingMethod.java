/*
 * Lists the pricing methods a strategy can use, each pairing a display label with the simple name
 * of an aggregator class, held in the description field.
 */
package com.galtaren.broker.model;

// The second constructor argument names the quote aggregator class used for the method.
public enum PricingMethod {
    // ESP rates
    WORST("Multi-Price Tiers", "MultiTierWorstQuoteAggregatorC"),
    VWAP("Weighted Average", "MultiTierAverageQuoteAggregatorC"),
    MULTI_TIER_MARKET("Multi-Price Market", "MultiTierMarketQuoteAggregatorC"),
    MQ_VWAP("FB Weighted Average", "FullBookMTAQuoteAggregatorC"),
    MQ_MULTI_PRICE_TIERS("FB Multi-Price Tiers", "FullBookMTWQuoteAggregatorC"),
    FULL_BOOK("Full Book", "FullBookTierQuoteAggregatorC"),
    ESP_BEST_PRICE("Best Price", "BestPriceQuoteAggregatorC"),
    /**
     * Shares the label "Full Book" with FULL_BOOK, and "Best Price" is used by three constants, so
     * a label alone does not identify a constant.
     */
    BEST_FOK_PRICE("Full Book", "BestPriceFOKQuoteAggregatorC"),
    RAW_BOOK("RAW", "RawFullBookQuoteAggregatorC"),
    FOK("FOK", "FOKQuoteAggregatorC"),

    /**
     * Uses the same aggregator class as FULL_BOOK; PRICE_DEPTH likewise shares WORST's class.
     */
    FULL_BOOK_TIER("Full Book Tier", "FullBookTierQuoteAggregatorC"),
    PRICE_DEPTH("Price Depth", "MultiTierWorstQuoteAggregatorC"),

    // RFS prices
    RFS_BEST_PRICE("Best Price", "RFSBestPriceQuoteAggregatorC"),
    SWAP_BEST_PRICE("Best Price", "SwapBestPriceQuoteAggregatorC");

    private String shortName;
    private String description;

    PricingMethod(String shortName, String description) {
        this.shortName = shortName;
        this.description = description;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }
}
