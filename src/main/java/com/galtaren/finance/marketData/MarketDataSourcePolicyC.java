package com.galtaren.finance.marketData;

/**
 * Base of the market data source policies. Two policies are equal when they are of the same
 * class; a subclass that holds state of its own adds its fields to equals and hashCode.
 */
public abstract class MarketDataSourcePolicyC implements MarketDataSourcePolicy {

/**
 * Default Constructor.
 */
public MarketDataSourcePolicyC() {
    super();
}

/**
 * Returns true if obj is a policy of the same class as this one.
 */
@Override
public boolean equals(Object obj) {
    // Comparing getClass instead of using instanceof keeps equals symmetric: two different
    // subclasses are never equal, even with no state.
    return (obj != null) && (obj.getClass() == getClass());
}

/**
 * Returns a hash code consistent with equals, based on the class of this policy.
 */
@Override
public int hashCode() {
    return getClass().hashCode();
}
}
