package com.galtaren.finance.dealing.priceProvision;

/**
 * Constants for Price Provision
 */
public interface PriceProvisionConstants {

    // a string constant to hold %
    public static final String PERCENTAGE ="%";

    // flag that indicates that organization trading limit need to be used
    public static final String OVERRIDE_BASE_TRDLMT = "OVERRIDEBASETRD-LIMIT-";

    // Base constant to hold spread sequence key.
    public static final String SPREAD_SEQUENCE =    "SPREAD-SEQUENCE";

    // Base constant to hold spread key. This string is to be suffixed by a currency
    // pair name.
    public static final String TRADING_SPREAD =    "TRADING-SPREAD-";

    // Base constant to hold limits key. This string is to be suffixed by a currency
    // pair name.
    public static final String TRADING_LIMIT =      "TRADING-LIMIT-";
    
    /**
     * The key strings below are used as lookup names; changing their text breaks lookups that use
     * the old text.
     */
    public static final String PROVIDER_ORGANIZATION = "PROVIDER_ORGANIZATION";
    
    public static final String FI_ORGANIZATION = "FI_ORGANIZATION";
    /**
     * The plural form is a separate key from the singular and is not interchangeable with it.
     */
    public static final String FI_ORGANIZATIONS = "FI_ORGANIZATIONS";
    
    public static final String CURRENCY_PAIRS = "CURRENCY_PAIRS";
    
    public static final String DISABLE_RATES = "DISABLE_RATES";
    
    public static final String BASE_CURRENCY = "BASE_CURRENCY";
    public static final String VARIABLE_CURRENCY = "VARIABLE_CURRENCY";
}
