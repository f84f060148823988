/*
 * Interest rate mask that adds a term condition; the constant declared here is the name that
 * condition is given.
 */
package com.galtaren.finance.marketData.deposit;

import com.galtaren.finance.marketData.interestRate.InterestRateMask;

public interface DepositRateMask extends InterestRateMask {

    /**
     * Term condition.
     */
    public final static String TERM_CONDITION = "term";
}
