/*
 * Defines pricing strategies, each binding an ESP, an RFS and a swap pricing method with three
 * flags saying whether ESP, RFS and MDS subscriptions are made. ESP-only strategies carry null RFS
 * and swap methods. A static array names the RFS strategies offered to callers. A static map links
 * each combined RFS + ESP strategy to its ESP-only counterpart, for callers that must drop the RFS
 * subscription.
 */
package com.galtaren.broker.model;

import java.util.HashMap;
import java.util.Map;

public enum PricingStrategy {

    // ESP pricing methods

    ESP_WORST("Multi-Price Tiers", "Multi-Price Tiers", PricingMethod.WORST, null, null, true, false, false),
    ESP_VWAP("Weighted Average", "Weighted Average", PricingMethod.VWAP, null, null, true, false, false),
    ESP_MULTI_TIER_MARKET("Multi-Price Market", "Multi-Price Market", PricingMethod.MULTI_TIER_MARKET, null, null, true, false, false),
    ESP_FULL_BOOK("Full Book", "Full Book", PricingMethod.FULL_BOOK, null, null, true, false, false),
    ESP_BEST_PRICE("Best Price", "Best Price", PricingMethod.ESP_BEST_PRICE, null, null, true, false, false),
    ESP_RAW_BOOK("FOK","FOK", PricingMethod.RAW_BOOK, null, null, true, false, false),
    ESP_FULL_BOOK_TIER("Full Book Tier", "Full Book Tier", PricingMethod.FULL_BOOK_TIER, null, null, true, false, false),
    ESP_PRICE_DEPTH("Price Depth", "Price Depth", PricingMethod.PRICE_DEPTH, null, null, true, false, false),
    ESP_BEST_FULL_FULL_PRICE("Full Fill Best Price", "Full Fill Best Price", PricingMethod.BEST_FOK_PRICE, null, null, true, false, false),

    /**
     * RFS subscribes only to RFS and RFS_MDS only to MDS, though both still name PRICE_DEPTH as
     * their ESP method.
     */
    RFS("RFS", "RFS", PricingMethod.PRICE_DEPTH, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, false, true, false),
    RFS_MDS("MDS", "MDS", PricingMethod.PRICE_DEPTH, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, false, false, true),

    RFS_ESP_VWAP("ESP(VWAP)", "ESP(VWAP)", PricingMethod.VWAP, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, true, false, true),
    RFS_ESP_Size("ESP(Size)", "ESP(Size)", PricingMethod.PRICE_DEPTH, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, true, false, true),
    /**
     * The only strategy whose RFS method is FOK rather than RFS_BEST_PRICE.
     */
    RFS_ESP_FOK("ESP(FOK)", "ESP(FOK)", PricingMethod.FOK, PricingMethod.FOK, PricingMethod.SWAP_BEST_PRICE, true, false, true),

    RFS_RFS_ESP_VWAP("RFS + ESP(VWAP)", "RFS + ESP(VWAP)", PricingMethod.VWAP, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, true, true, true),
    RFS_RFS_ESP_Size("RFS + ESP(Size)", "RFS + ESP(Size)", PricingMethod.PRICE_DEPTH, PricingMethod.RFS_BEST_PRICE, PricingMethod.SWAP_BEST_PRICE, true, true, true),
    RFS_RFS_ESP_FOK("RFS + ESP(FOK)", "RFS + ESP(FOK)", PricingMethod.FOK, PricingMethod.RFS_BEST_PRICE,PricingMethod.SWAP_BEST_PRICE, true, true, true);

    final private String shortName;
    final private String description;

    final private PricingMethod espPricingMethod;
    final private PricingMethod rfsPricingMethod;
    final private PricingMethod swapPricingMethod;

    final private boolean doESPSubscription;
    final private boolean doRFSSubscription;
    final private boolean doMDSSubscription;

    /**
     * Holds seven strategies, and RFS_MDS is not among them. These static fields can reference the
     * constants because enum constants are initialised before the other static fields.
     */
    private static final PricingStrategy[] rfsPricingStrategies = {RFS, RFS_ESP_VWAP, RFS_ESP_Size, RFS_ESP_FOK, RFS_RFS_ESP_VWAP, RFS_RFS_ESP_Size, RFS_RFS_ESP_FOK};
    private static final Map<PricingStrategy, PricingStrategy> rfsFreeOf = new HashMap<PricingStrategy, PricingStrategy>();

    static {
        // Each combined strategy maps to the one with the same ESP method and doRFSSubscription
        // false. For the FOK pair, the RFS method also changes, from RFS_BEST_PRICE to FOK.
        rfsFreeOf.put(RFS_RFS_ESP_VWAP, RFS_ESP_VWAP);
        rfsFreeOf.put(RFS_RFS_ESP_Size, RFS_ESP_Size);
        rfsFreeOf.put(RFS_RFS_ESP_FOK, RFS_ESP_FOK);
    }

    PricingStrategy(String shortName,
                    String description,
                    PricingMethod espPricingMethod,
                    PricingMethod rfsPricingMethod,
                    PricingMethod swapPricingMethod,
                    boolean doESPSubscription,
                    boolean doRFSSubscription,
                    boolean doMDSSubscription) {
        this.shortName = shortName;
        this.description = description;
        this.espPricingMethod = espPricingMethod;
        this.rfsPricingMethod = rfsPricingMethod;
        this.swapPricingMethod = swapPricingMethod;
        this.doESPSubscription = doESPSubscription;
        this.doRFSSubscription = doRFSSubscription;
        this.doMDSSubscription = doMDSSubscription;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public PricingMethod getEspPricingMethod() {
        return espPricingMethod;
    }

    public PricingMethod getRfsPricingMethod() {
        return rfsPricingMethod;
    }

    public PricingMethod getSwapPricingMethod() {
        return swapPricingMethod;
    }

    public boolean isDoESPSubscription() {
        return doESPSubscription;
    }

    public boolean isDoRFSSubscription() {
        return doRFSSubscription;
    }

    public boolean isDoMDSSubscription() {
        return doMDSSubscription;
    }

    public static PricingStrategy[] getRfsPricngStrategies() {
        // Returns the shared array, not a copy, so writing into it changes it for all callers.
        return rfsPricingStrategies;
    }

    /**
     * Finds the NO RFS enabled subscription version of the PricingStrategy if any. If there is none, ps is returned
     *
     * @param ps
     * @return No RFS version if any, ps otherwise
     */
    public static PricingStrategy getNoDoRFSVersionOf(PricingStrategy ps) {
        // Strategies absent from the map come back unchanged, including RFS itself, and a null
        // argument yields null because HashMap.get(null) finds nothing. Example: RFS_RFS_ESP_Size
        // gives RFS_ESP_Size.
        PricingStrategy noRFSVersion = rfsFreeOf.get(ps);
        return noRFSVersion == null ? ps : noRFSVersion;
    }
}
