package com.galtaren.finance.marketData;

/**
 * This policy creates SharedMarketDataSource objects.
 */
public class SharedMarketDataSourcePolicyC extends MarketDataSourcePolicyC {

/**
 * Default Constructor.
 */
public SharedMarketDataSourcePolicyC() {
    super();
}

/**
 * Instantiate a SharedMarketDataSource holding a clone of the MarketDataSession parameter.
 */
@Override
public MarketDataSource getMarketDataSource(MarketDataSession aMarketDataSession) {
    SharedMarketDataSource aSource =
        (SharedMarketDataSource) MarketDataFactory.newSharedMarketDataSource();
    // Each source gets its own clone, so changes the caller later makes to its session do not
    // reach the source.
    aSource.setMarketDataSession((MarketDataSession) aMarketDataSession.clone());
    return aSource;
}

/**
 * Returns a constant (1).
 */
@Override
public int hashCode() {
    // All instances hash alike, which is consistent with any equals that treats these policies as
    // equal by type.
    return 1;
}
}
