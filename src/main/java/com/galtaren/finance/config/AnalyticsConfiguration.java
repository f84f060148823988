package com.galtaren.finance.config;

/**
 * The AnalyticsConfiguration class is used to contain analytics
 * related configuration attributes which can be changed at
 * runtime.
 */
public class AnalyticsConfiguration {

    /**
     * Static and mutable, so a change through the setter takes effect for every caller in the JVM
     * at once, with no synchronization.
     */
    private static boolean useIndexForRateForecastDates = true;

    /**
     * Getter for static attribute useIndexForRateForecastDates
     * @return the value of the static attribute useIndexForRateForecastDates
     */
    public static boolean isUseIndexForRateForecastDates() {
        return useIndexForRateForecastDates;
    }

    /**
     * Setter for static attribute useIndexForRateForecastDates
     * @param newUseIndexForRateForecastDates is the new value for the static attribute useIndexForRateForecastDates 
     */
    public static void setUseIndexForRateForecastDates(boolean newUseIndexForRateForecastDates) {
        useIndexForRateForecastDates = newUseIndexForRateForecastDates;
    }

}
