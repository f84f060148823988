package com.galtaren.finance.dealing.priceRegeneration;

/**
 * Defines a set of constants to use when calculating price regeneration.
 *
 */
public interface PriceRegenerationConstants {

    /**
     * Tolerance that isSameAs uses for tier amounts at or below the rounding amount.
     */
    public static final double MINIMUM = 0.001;

    public static final String BID = "BID";

    public static final String OFFER = "OFFER";

    public static final String RAPID_FIRE_END_EVENT = "RapidFireEnd";

    public static final char KEY_DELIMITER = ':';

    /** Intial value or end value once Regeneration starts */
    public static final int INITIAL = 0;

    /**  Status value when the regeneration has started */
    public static final int START = 1;

    /** Status value when the regeneration has been stopped */
    public static final int STOP = 2;

    /** Status value when the regeneration failed */
    public static final int FAILED = 3;

    public static final String ERROR_IN_BLACKOUT_PERIOD = "Blackout period is in effect";

    public static final String ERROR_ALLOW_ONE_MATCH_PER_QUOTE = "Liquidity not available as only one match allowed per rate";

    public static final String ERROR_INSUFFICIENT_LIQUIDITY = "Liquidity has been completely used";

    public static final String ERROR_INSUFFICIENT_TIER_LEVEL_LIQUIDITY = "Liquidity for the accepted tier has been completely used";
}
