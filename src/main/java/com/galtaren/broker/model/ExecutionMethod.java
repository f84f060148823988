/*
 * Fixes the broker's execution methods as constants, each carrying a display description through
 * Described, an order type string, a time-in-force string, an ExecutionStrategy, a flag that
 * disables cover trading, a short code and a sort order. All fields are final and set once by the
 * private constructor. Four static arrays group the constants into subsets, which espValues,
 * rfsValues, onlyRfsValues and autoCoverValues return.
 */
package com.galtaren.broker.model;

/**
 * Enumerates possible execution methods for the broker.
 */
public enum ExecutionMethod implements Described {
    /**
     * Declaration order keeps sortOrder strictly falling, from 100 here to 5 for Manual, so an
     * earlier constant always has a higher sortOrder. To keep this, a new constant placed after
     * MarketIOC would need a value between 47 and 44, such as 45.
     */
    LimitIOC("Limit IOC", "LIMIT", "IOC", ExecutionStrategy.BP, false, "LI",
            100),
    LimitIOCSingle("Limit IOC 1", "LIMIT", "IOC1", ExecutionStrategy.BP,
            false, "LI1", 90),
    LimitFOK("Limit FOK", "LIMIT", "FOK", ExecutionStrategy.BP, false, "LF", 80),
    /**
     * The three market range constants are in none of the four subset arrays below, so none of the
     * subset accessors returns them.
     */
    MarketRangeIOC("Market Range IOC", "MARKET", "IOC", ExecutionStrategy.BP,
            false, "MRI", 70),
    MarketRangeIOCSingle("Market Range IOC 1", "MARKET", "IOC1",
            ExecutionStrategy.BP, false, "MRI1", 60),
    MarketRangeFOK("Market Range FOK", "MARKET", "FOK", ExecutionStrategy.BP,
            false, "MRF", 50),
    MarketIOC("Market IOC", "MARKET", "IOC", ExecutionStrategy.BP, false, "MI",
            47),
    LimitMarket("Limit To Market", "limit", "IOC", ExecutionStrategy.HYBRID,
            false, "LITOBI", 44),
    TopOfTheBook("Market", "MARKET", "IOC", ExecutionStrategy.TOB, false,
            "TOBI", 40),
    MarketIOCSingle("Market IOC 1", "MARKET", "IOC1", ExecutionStrategy.BP,
            false, "MI1", 30),
    MarketFOK("Market FOK", "MARKET", "FOK", ExecutionStrategy.BP, false, "MF",
            20),
    WeightedAverage("Weighted Average", "LIMIT", "IOC", ExecutionStrategy.VWAP,
            false, "WA", 15),
    /**
     * NoCover, NoCoverNoPriceValidation and Manual are the only constants that pass true for cover
     * trading disabled.
     */
    NoCover("No Cover", "LIMIT", "IOC", ExecutionStrategy.NOC, true, "NC", 10),
    NoCoverNoPriceValidation("No Cover (No Price Check)", "MARKET", "IOC",
            ExecutionStrategy.NCNPV, true, "NCNPV", 7),
    Manual("Manual", "LIMIT", "FOK", ExecutionStrategy.Manual, true, "Man", 5);

    private final String description;

    @Override
    public String getDescription() {
        return description;
    }

    private final String orderType;

    /**
     * @return the orderType
     */
    public String getOrderType() {
        return orderType;
    }

    private final String timeInForce;

    /**
     * @return the timeInForce
     */
    public String getTimeInForce() {
        return timeInForce;
    }

    private final ExecutionStrategy executionStrategy;

    /**
     * @return the executionStrategy
     */
    public ExecutionStrategy getExecutionStrategy() {
        return executionStrategy;
    }

    private final boolean isCoverTradingDisabled;

    /**
     * @return true if cover trading is disabled.
     */
    public boolean isCoverTradingDisabled() {
        return isCoverTradingDisabled;
    }

    /**
     * Short codes are distinct across all fifteen constants, for example LI, LI1, MRI and MRI1, so
     * each code names exactly one method.
     */
    private final String shortname;

    /**
     * @return shortname.
     */
    public String getShortName() {
        return shortname;
    }

    private final int sortOrder;

    /**
     * @return sortOrder.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Constructor
     * 
     * @param description
     * @param orderType
     * @param timeInForce
     * @param strategy
     * @param isCoverTradingDisabled
     * @param shortname
     * @param sortOrder
     */
    private ExecutionMethod(String description,
            String orderType,
            String timeInForce,
            ExecutionStrategy strategy,
            boolean isCoverTradingDisabled,
            String shortname,
            int sortOrder) {
        this.description = description;
        this.orderType = orderType;
        this.timeInForce = timeInForce;
        this.executionStrategy = strategy;
        this.isCoverTradingDisabled = isCoverTradingDisabled;
        this.shortname = shortname;
        this.sortOrder = sortOrder;
    }

    /**
     * Eight ESP methods, listed in this array's own order rather than by sortOrder.
     * WeightedAverage (15) comes before MarketIOC (47), so anything built from espValues follows
     * this order.
     */
    private static final ExecutionMethod[] espExecutionMethods =
            new ExecutionMethod[] {
                    LimitIOC, LimitIOCSingle, LimitFOK,
                    WeightedAverage, MarketIOC, MarketIOCSingle, NoCover,
                    NoCoverNoPriceValidation
            };

    /**
     * Six RFS methods. Unlike the ESP set, it includes Manual and leaves out LimitIOCSingle,
     * MarketIOCSingle and WeightedAverage.
     */
    private static final ExecutionMethod[] rfsExecutionMethods =
            new ExecutionMethod[] {
                    LimitIOC, LimitFOK, MarketIOC, NoCover,
                    NoCoverNoPriceValidation, Manual
            };

    private static final ExecutionMethod[] onlyRfsExecutionMethods =
            new ExecutionMethod[] {
                    LimitFOK, NoCover, Manual
            };

    /**
     * LimitMarket and TopOfTheBook are the only HYBRID and TOB strategy constants, and of the four
     * subsets they appear only in this array.
     */
    private static final ExecutionMethod[] autoCoverExecutionMethods =
            new ExecutionMethod[] {
                    LimitMarket,
                    TopOfTheBook
            };

    /**
     * Returns an array of execution methods that can be used in ESPs
     * 
     * @return possible ESP execution methods
     */
    public static ExecutionMethod[] espValues() {
        return espExecutionMethods;
    }

    /**
     * Returns an array of execution methods that can be used in RFS
     * 
     * @return possible RFS execution methods
     */
    public static ExecutionMethod[] rfsValues() {
        return rfsExecutionMethods;
    }

    /**
     * Returns execution methods that are exclusively for RFS
     * 
     * @return
     */
    public static ExecutionMethod[] onlyRfsValues() {
        return onlyRfsExecutionMethods;
    }

    /**
     * Returns an array of auto cover execution methods
     * 
     * @return autoCoverExecutionMethods
     */
    public static ExecutionMethod[] autoCoverValues() {
        return autoCoverExecutionMethods;
    }
}
