package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.Map;

/**
 * Interface for the Credit Limit subscription info, includes credit enabled, utilization limits, last updated etc.
 * <p/>
 *
 */
public interface CreditDealingLimitSubscriptionInfo {
    /**
     * Get Le1.
     *
     * @return Le1
     */
    LegalEntity getLe1();

    /**
     * Get Le2.
     *
     * @return Le2
     */
    LegalEntity getLe2();

    /**
     * Is Le1 Maker.
     *
     * @return if Maker is Le1
     */
    boolean isLe1Maker();

    /**
     * Is credit Enbaled.
     *
     * @return enabled
     */
    boolean isCreditEnabled();

    /**
     * Set credit enabled.
     *
     * @param creditEnabled The enabled to set.
     */
    void setCreditEnabled(boolean creditEnabled);

    /**
     * Set last updated time.
     *
     * @param lastUpdatedTime The last updated time
     */
    void setLastUpdatedTime(long lastUpdatedTime);

    /**
     * Reset last updated time.
     */
    void resetLastUpdatedTime();

    /**
     * Get las updated time.
     *
     * @return The last updated time
     */
    long getLastUpdatedTime();

    /**
     * Get the dealing Limits map.
     *
     * @return The dealing limits map.
     */
    Map<IdcDate, FXDealingLimitCollection> getDealingLimitsMap();

    /**
     * Set the dealing limits map.
     *
     * @param dealingMap
     */
    void setDealingLimitsMap(Map<IdcDate, FXDealingLimitCollection> dealingMap);

    /**
     * Get dealingLimitCollection for Date.
     * Note: Returns the actual map entry and hence you should be careful to perform thread safe updates.
     *
     * @param aDate
     * @return FXDealingLimitCollection in the dealing limit map for the given date
     */

    FXDealingLimitCollection getDealingLimitCollection(IdcDate aDate);

    /**
     * Remove the dealing limit collection  for the given date. (purge!)
     *
     * @param aDate
     */
    void removeDealingLimitCollection(IdcDate aDate);

    /**
     * Get the size of the dealing limit map
     */
    int getDealingLimitMapSize();

    /**
     * Get the dealingLimit for Date.
     *
     * @param aDate
     * @param baseCcy
     * @param varCcy
     * @return DealingLimit in the dealing limit map for the given date , baseCcy and varCcy
     */

    FXDealingLimit getDealingLimit(IdcDate aDate, Currency baseCcy, Currency varCcy);

    /**
     * Add FXDealingLimit
     *
     * @param aDate
     * @param dl
     */
    void addDealingLimit(IdcDate aDate, FXDealingLimit dl);

}
