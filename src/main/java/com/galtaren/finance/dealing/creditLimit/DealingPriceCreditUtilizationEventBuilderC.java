/*
 * Abstract credit utilization event builder for dealing prices that adds nothing to its parent.
 */
package com.galtaren.finance.dealing.creditLimit;

import com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC;

public abstract class DealingPriceCreditUtilizationEventBuilderC extends CreditUtilizationEventBuilderC
{
}
