package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXWorkflowFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encapsulates information about credit dealing limits between two legal entities.
 *
 */
public class CreditDealingLimitSubscriptionInfoC implements CreditDealingLimitSubscriptionInfo {

    //Legal entity 1
    private LegalEntity le1;

    //Legal entity 2
    private LegalEntity le2;

    //indicates whether le1 is maker or not.
    private boolean isLe1Maker;

    //Map from workflow date to dealingLimitCollection.
    private Map<IdcDate, FXDealingLimitCollection> dealingLimitsMap = new ConcurrentHashMap<IdcDate, FXDealingLimitCollection>();

    //Last update time for the utilizations corresponding to le2,le1 combination.
    private long lastUpdatedTime;

    //indicates whether credit is enabled between the legal entities.
    private boolean isCreditEnabled;

    //indicates whether credit is breached between the legal entities.
    private boolean isCreditBreached;

    //stores the relations referenced by the credit utilization object.
    private Collection<CreditRelationship> relations;

    /** Constructor. */
    public CreditDealingLimitSubscriptionInfoC() {
    }

    /**
     * Constructor.
     *
     * @param le1        The le1
     * @param le2        The le2
     * @param isLe1Maker The flag is Le1 maker.
     */
    public CreditDealingLimitSubscriptionInfoC(LegalEntity le1, LegalEntity le2, boolean isLe1Maker) {
        // Calls the no-argument constructor so any shared initialization runs before the fields
        // are set.
        this();
        this.le1 = le1;
        this.le2 = le2;
        this.isLe1Maker = isLe1Maker;
    }

    public LegalEntity getLe1() {
        return le1;
    }


    public LegalEntity getLe2() {
        return le2;
    }

    public boolean isLe1Maker() {
        return isLe1Maker;
    }

    public boolean isCreditEnabled() {
        return isCreditEnabled;
    }

    public void setCreditEnabled(boolean creditEnabled) {
        isCreditEnabled = creditEnabled;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public void resetLastUpdatedTime() {
        // -1 marks the time as reset, distinct from any real timestamp.
        this.lastUpdatedTime = -1;
    }

    public Map<IdcDate, FXDealingLimitCollection> getDealingLimitsMap() {
        return dealingLimitsMap;
    }

    public void setDealingLimitsMap(Map<IdcDate, FXDealingLimitCollection> dealingMap) {
        // Replaces the concurrent map with whatever is passed; null is tolerated by the guarded
        // methods but not by getDealingLimit or addDealingLimit.
        this.dealingLimitsMap = dealingMap;
    }

    /**
     * Get dealingLimitCollection for Date.
     * Note: Returns the actual map entry and hence you should be careful to perform thread safe updates.
     *
     * @param aDate
     * @return FXDealingLimitCollection in the dealing limit map for the given date
     */

    public FXDealingLimitCollection getDealingLimitCollection(IdcDate aDate) {
        // Returns null when the map is null or no entry exists for the date.
        FXDealingLimitCollection dlc = null;
        if (dealingLimitsMap != null) {
            dlc = dealingLimitsMap.get(aDate);
        }
        return dlc;
    }

    /**
     * Remove the dealing limit collection  for the given date. (purge!)
     *
     * @param aDate
     */
    public void removeDealingLimitCollection(IdcDate aDate) {
        if (dealingLimitsMap != null) {
            dealingLimitsMap.remove(aDate);
        }
    }

    /**
     * Get the size of the dealing limit map
     */
    public int getDealingLimitMapSize() {
        int size = 0;
        if (dealingLimitsMap != null) {
            size = dealingLimitsMap.size();
        }
        return size;
    }

    public FXDealingLimit getDealingLimit(IdcDate aDate, Currency baseCcy, Currency varCcy) {
        // No null check on the map here, unlike the methods above.
        FXDealingLimitCollection dlc = dealingLimitsMap.get(aDate);
        FXDealingLimit dl = null;
        if (dlc != null) {
            dl = dlc.getDealingLimit(baseCcy, varCcy);
        }
        return dl;
    }

    /**
     * Adds the limit to the collection for the date, creating the collection on first use.
     */
    public synchronized void addDealingLimit(IdcDate aDate, FXDealingLimit dl) {
        FXDealingLimitCollection dlc = dealingLimitsMap.get(aDate);
        // The check-then-put runs under the instance lock so concurrent adders for the same new
        // date share one collection.
        if (dlc == null) {
            dlc = FXWorkflowFactory.newFXDealingLimitCollection();
            dealingLimitsMap.put(aDate, dlc);
        }

        dlc.addDealingLimit(dl);
    }

    /**
     * @return String Return a string representation of this object.
     */
    public String toString() {
        return new StringBuilder(300).append("enable=").append(isCreditEnabled())
                .append(", lastUpdatedTime=").append(getLastUpdatedTime()).append(" dealingLimitsMap=")
                .append(dealingLimitsMap).toString();
    }
}
