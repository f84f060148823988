/*
 * Dealing price element whose price is exposed typed as an interest-rate price.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.price.interestRate.InterestRatePrice;

public interface FixedInterestRateDealingPriceElement extends DealingPriceElement
{
	InterestRatePrice getInterestRatePrice();
}
