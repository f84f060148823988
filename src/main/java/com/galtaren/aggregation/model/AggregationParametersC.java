/*
 * Holds a taker's aggregation settings as a persistable entity: two stream update intervals, the
 * chosen aggregation method id, and lazily held links to the taker organization function and the
 * tier limits. Tier limits live in a TreeSet inside a value holder and are reached only through a
 * cached OwnedEntityCollectionC wrapper, which the tier-limit methods create on demand and
 * resetTransients discards.
 */
package com.galtaren.aggregation.model;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.taker.TakerOrganizationFunction;

import java.util.Collection;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Defines the aggregation parameters of a Taker for an supported aggregation method
 */
public class AggregationParametersC extends EntityC implements AggregationParameters {


    /**
     * Starts from the interface defaults, 250 for the full stream and 10 for the best bid/offer
     * stream; the setters accept any long.
     */
    private long fullStreamUpdateInterval = DEFAULT_FULL_STREAM_UPDATE_INTERVAL;
    private long bestBidOfferStreamUpdateInterval = DEFAULT_BEST_BID_OFFER_STREAM_UPDATE_INTERVAL;
    /**
     * Holds an AggregationMethod id such as "T"; it is not checked against the enum here.
     */
    private String aggregationMethod;
    /**
     * A TreeSet orders by the elements' compareTo, which for AggregationTierLimitC uses only the
     * tier number, so two limits for the same tier count as one entry.
     */
    private ValueHolderInterface aggregationTierLimits = new ValueHolder(new TreeSet<AggregationTierLimit>());
    private transient OwnedEntityCollectionC oAggregationTierLimits;
    private ValueHolderInterface takerOrganizationFunction = new ValueHolder();

    public void initTransients() {
        super.initTransients();
    }

    public void resetTransients() {
        super.resetTransients();
        // Drops the cached wrapper so the next getAggregationTierLimits call wraps the holder's
        // current value again.
        oAggregationTierLimits = null;
    }

    public long getFullStreamUpdateInterval() {
        return fullStreamUpdateInterval;
    }

    public void setFullStreamUpdateInterval(long fullStreamUpdateInterval) {
        this.fullStreamUpdateInterval = fullStreamUpdateInterval;
    }

    public long getBestBidOfferStreamUpdateInterval() {
        return bestBidOfferStreamUpdateInterval;
    }

    public void setBestBidOfferStreamUpdateInterval(long bestBidOfferStreamUpdateInterval) {
        this.bestBidOfferStreamUpdateInterval = bestBidOfferStreamUpdateInterval;
    }

    public String getAggregationMethod() {
        return aggregationMethod;
    }

    public void setAggregationMethod(String aggregationMethod) {
        this.aggregationMethod = aggregationMethod;
    }

    public TakerOrganizationFunction getTakerOrganizationFunction() {
        return (TakerOrganizationFunction) takerOrganizationFunction.getValue();
    }

    public void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction) {
        this.takerOrganizationFunction.setValue(takerOrganizationFunction);
    }

    public Collection<AggregationTierLimit> getAggregationTierLimits() {
        if (oAggregationTierLimits == null) {
            oAggregationTierLimits = new OwnedEntityCollectionC(this, (Collection) aggregationTierLimits.getValue(), true);
        }
        return oAggregationTierLimits;
    }

    public void setAggregationTierLimits(Collection<AggregationTierLimit> aggregationTierLimits) {
        // Passing null leaves the tier limits empty.
        getAggregationTierLimits().clear();
        if (aggregationTierLimits != null) {
            getAggregationTierLimits().addAll(aggregationTierLimits);
        }
    }

    public void addAggregationTierLimit(AggregationTierLimit aggregationTierLimit) {
        if (aggregationTierLimit != null) {
            // Removing first replaces an existing entry that compares equal, such as an older
            // limit for the same tier, instead of keeping it.
            getAggregationTierLimits().remove(aggregationTierLimit);
            getAggregationTierLimits().add(aggregationTierLimit);
        }
    }
}
