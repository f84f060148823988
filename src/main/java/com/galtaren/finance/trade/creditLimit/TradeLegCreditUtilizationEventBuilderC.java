package com.galtaren.finance.trade.creditLimit;

import com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC;

/**
 * This is a abstract base class that all legs should specialize from, that
 * require custom calculation of {@link CreditUtilizationEvent}s.
 * 
 *
 */
public abstract class TradeLegCreditUtilizationEventBuilderC extends CreditUtilizationEventBuilderC {

}
