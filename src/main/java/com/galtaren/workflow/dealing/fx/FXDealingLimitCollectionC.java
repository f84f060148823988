/*
 * Keeps FX dealing limits in a map keyed by the currency-pair name that CurrencyFactory builds
 * from the base and variable currencies, so each pair holds at most one limit. The map is created
 * on the first add. Until then lookups return null, removes return false and getDealingLimits
 * returns null. clone builds a new collection of fresh limit objects through FXWorkflowFactory,
 * and apply copies values from a matching collection into the limits held here.
 */
package com.galtaren.workflow.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.DealingLimitCollectionC;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation of FXDealingLimitCollection.
 *
 *
 */
public class FXDealingLimitCollectionC
        extends DealingLimitCollectionC
        implements FXDealingLimitCollection {

    /**
     * The dealing limits.
     */
    private Map<String,DealingLimit> dealingLimitsMap = null;

    public FXDealingLimit getDealingLimit(Currency baseCcy, Currency varCcy) {
        // Either currency null gives null at once, without building a key or touching the map.
        if (baseCcy == null || varCcy == null) {
            return null;
        }

        // Built the same way as the key in addDealingLimit, so a lookup finds the entry stored for
        // that pair.
        String ccyPair = CurrencyFactory.getCurrencyPairName(baseCcy, varCcy);
        return (FXDealingLimit)(dealingLimitsMap != null ?
                dealingLimitsMap.get(ccyPair) :
                null);
    }

    public Collection<DealingLimit> getDealingLimits() {
        // A live view of the map's values rather than a copy, so it reflects later adds and
        // removes.
        return (dealingLimitsMap != null ? dealingLimitsMap.values() : null);
    }

    /**
     * Non-FX limits are ignored, as are FX limits lacking either currency; a second limit for an
     * existing pair replaces the first.
     */
    public void addDealingLimit(DealingLimit dealingLimit) {
        if (dealingLimit instanceof FXDealingLimit) {
            if (dealingLimitsMap == null) {
                init();
            }
            FXDealingLimit fxDealingLimit = (FXDealingLimit)dealingLimit;
            if(fxDealingLimit.getBaseCurrency() != null &&
                    fxDealingLimit.getVariableCurrency() != null) {
                dealingLimitsMap.put(CurrencyFactory.getCurrencyPairName(fxDealingLimit.getBaseCurrency(),
                        fxDealingLimit.getVariableCurrency()), fxDealingLimit);
            }
        }
    }

    /**
     * Empties the map but keeps it, so later adds reuse it; does nothing before the first add.
     */
    public void clear() {
        if (dealingLimitsMap != null) {
            dealingLimitsMap.clear();
        }
    }

    /**
     * @see Object
     */
    public Object clone() {
        // Each limit is rebuilt field by field. Bid and offer arrays are copied element by
        // element, while currencies and classification are passed as the same references.
        FXDealingLimitCollection col = FXWorkflowFactory.newFXDealingLimitCollection();

        Collection<DealingLimit> dealingLimits = getDealingLimits();
        if(dealingLimits != null) {
            for(DealingLimit dealingLimit : dealingLimits) {
                // Only addDealingLimit puts values in the map, and it admits only FXDealingLimit
                // instances, so this cast holds.
                FXDealingLimit fxDealingLimit = (FXDealingLimit)dealingLimit;
                FXDealingLimit newFXDealingLimit = FXWorkflowFactory.newFXDealingLimit();

                newFXDealingLimit.setClassification(fxDealingLimit.getClassification());
                newFXDealingLimit.setBaseCurrency(fxDealingLimit.getBaseCurrency());
                newFXDealingLimit.setVariableCurrency(fxDealingLimit.getVariableCurrency());
                double[] bidLimits = fxDealingLimit.getBidLimits();
                if(bidLimits != null) {
                    // A fresh array, so changing tiers on one side leaves the other unchanged; a
                    // null array is skipped, and the new limit keeps its own default.
                    double[] newBidLimits = new double[bidLimits.length];
                    System.arraycopy(bidLimits, 0, newBidLimits, 0, newBidLimits.length);
                    newFXDealingLimit.setBidLimits(newBidLimits);
                }
                double[] offerLimits = fxDealingLimit.getOfferLimits();
                if(offerLimits != null) {
                    double[] newOfferLimits = new double[offerLimits.length];
                    System.arraycopy(offerLimits, 0, newOfferLimits, 0, newOfferLimits.length);
                    newFXDealingLimit.setOfferLimits(newOfferLimits);
                }

                newFXDealingLimit.setMultiTier(fxDealingLimit.isMultiTier());
                // Goes through addDealingLimit, so the key is recomputed and a limit whose
                // currency is now null is left out of the copy.
                col.addDealingLimit(newFXDealingLimit);
            }
        }
        return col;
    }

    /**
     * @see DealingLimitCollection
     */
    public DealingLimitCollection copy() {
        // clone returns the result of the factory's FXDealingLimitCollection method, so this cast
        // holds.
        return (FXDealingLimitCollection)clone();
    }

    /**
     * Only pairs present in both collections are updated, through each limit's apply. Pairs found
     * only in col are not added, pairs found only here stay as they are, and a non-FX collection
     * changes nothing.
     */
    public void apply(DealingLimitCollection col) {
        if (col instanceof FXDealingLimitCollection) {
            FXDealingLimitCollection fxCol = (FXDealingLimitCollection)col;
            Collection<DealingLimit> dealingLimits = getDealingLimits();
            if (dealingLimits != null) {
                for (DealingLimit dealingLimit : dealingLimits) {
                    FXDealingLimit toLimit = (FXDealingLimit)dealingLimit;

                    FXDealingLimit fromLimit = fxCol.getDealingLimit(toLimit.getBaseCurrency(),
                            toLimit.getVariableCurrency());
                    if(fromLimit != null) {
                        toLimit.apply(fromLimit);
                    }
                }
            }
        }
    }

    /**
     * Removes the dealing limit for the currency pair specified.
     * @param baseCcy The base currency
     * @param varCcy The variable currency
     * @return true if and only if this collection changed as a result
     * of the call, false otherwise.
     * @integrate
     */
    public boolean removeDealingLimit(Currency baseCcy, Currency varCcy) {
        // False before the first add, or when the pair has no entry.
        return dealingLimitsMap != null ?
                dealingLimitsMap.remove(CurrencyFactory.getCurrencyPairName(baseCcy, varCcy)) != null :
                false;
    }

    /**
     * @see Object
     */
    public String toString() {
        // Before the first add the map is null and prints as "null".
        return new StringBuilder(300)
                .append("dealingLimitsMap=")
                .append(dealingLimitsMap)
                .toString();
    }

    /**
     * Checks for null again while holding the lock, so two callers that both saw no map still
     * create it only once.
     */
    private synchronized void init() {
        if (dealingLimitsMap == null) {
            dealingLimitsMap = new ConcurrentHashMap<String,DealingLimit>();
        }
    }
}
