/*
 * Declares one operation that takes a collection of new credit dealing limits.
 */
package com.galtaren.priceprovision;

import java.util.Collection;

public interface CreditDealingLimitManager {

    void updateCreditDealingLimits(Collection<CreditDealingLimit> newCreditLimits);

}
