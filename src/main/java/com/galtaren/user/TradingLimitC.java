package com.galtaren.user;

import com.galtaren.persistence.EntityC;

/**
 * Trading limit of an organization; the organization sets itself as the owner when the limit is
 * added to its trading limits.
 */
public class TradingLimitC extends EntityC implements TradingLimit {

    /**
     * Holds no state of its own; everything comes from EntityC.
     */
    public TradingLimitC() {
    }
}
