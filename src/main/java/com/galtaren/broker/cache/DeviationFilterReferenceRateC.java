/*
 * Keeps a rolling window of one provider's recent positive bid and offer rates and their averages,
 * as a deviation filter reference. populate copies quote details and the last positive bid and
 * offer, then hands the new rates to update. update writes them into circular buffers and
 * recomputes averages over non-zero slots. Each side stays in a drop phase until it has received
 * countThreshold rates or a time limit passes, and doDrop is true only while both are in it.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;

import java.util.Arrays;

/**
 * <code>ProviderPrice</code> to hold the deviation filter reference rate values.
 * The averages are kept in <code>avgBid</code> and <code>avgOffer</code>.
 */
public class DeviationFilterReferenceRateC extends SingleTierMergedProviderPriceC {
    public static final String name = "DeviationFilterReferenceRate";
    private double[] bids;
    private double[] offers;
    /**
     * Set on the first update after construction or reset, and zero until then. The time limit is
     * measured from it.
     */
    long startTime;
    /**
     * True until the bid side has received countThreshold rates or the time limit has passed. It
     * then stays false until reset; offerDrop follows the same rule for offers.
     */
    boolean bidDrop;
    boolean offerDrop;
    /**
     * Slot for the next positive bid. It wraps from countThreshold - 1 back to 0, so the oldest
     * rate is overwritten.
     */
    int bidNextPointer;
    int offerNextPointer;
    int countThreshold;
    /**
     * Milliseconds after which the drop phase ends even if the count is not reached; -1 turns this
     * check off.
     */
    int timeThresholdInMS;
    double avgBid;
    double avgOffer;

    /**
     * make() builds a window of 5 with no time limit. make(pair, definition) reads both thresholds
     * from the definition's single-provider parameters.
     */
    protected static PriceFactory<ProviderPrice, Quote> pricefactory =
            new PriceFactoryC(new FilterPoolFactory<ProviderPrice>() {

                public ProviderPrice make() {
                    return new DeviationFilterReferenceRateC(5, -1);
                }

                public void recycle(ProviderPrice pooled) {
                    pooled.reset();
                }

                public ProviderPrice make(CurrencyPair currencyPair, RateFilterDefinition definition) {
                    int countThreshold = definition.getSingleProviderRateFilterParams().getNumberOfRatesForAverage(currencyPair);
                    int timeThreshold = -1;
                    if(definition.getSingleProviderRateFilterParams().isTimeLimitForAverageCheckEnabled(currencyPair)) {
                        timeThreshold = definition.getSingleProviderRateFilterParams().getTimeLimitForAverage(currencyPair);
                    }
                    // A time limit of Integer.MIN_VALUE is handled like a disabled check and
                    // becomes -1.
                    timeThreshold = (timeThreshold == Integer.MIN_VALUE) ? -1: timeThreshold;
                    return new DeviationFilterReferenceRateC(countThreshold, timeThreshold);
                }
            });

    public static PriceFactory<ProviderPrice, Quote> getCacheFactory() {
        return pricefactory;
    }

    public synchronized void populate(Quote quote) {
        this.organization = quote.getOrganization();
        this.quoteID = quote.getGUID();
        this.sequenceNo = quote.getSequenceId();
        this.ccyPair = quote.getCurrencyPair();
        this.pipsFactor = quote.getFXRateBasis().getPipsFactor();

        double newBid = getRate(quote, true);
        // Keep the previous rate when the quote has no positive rate
        bid = newBid > 0.0d? newBid : bid;
        double newOffer = getRate(quote, false);
        offer = newOffer > 0.0d? newOffer : offer;
        // update receives the new rates, not the kept ones, so a non-positive rate never enters
        // the window.
        update(newBid,newOffer);
    }

    /**
     * countThreshold sets both buffer sizes and must be at least 1. With 0, storing the first
     * positive rate throws ArrayIndexOutOfBoundsException.
     */
    public DeviationFilterReferenceRateC(int countThreshold, int timeThresholdInMS) {
        this.countThreshold = countThreshold;
        this.timeThresholdInMS = timeThresholdInMS;
        this.bids = new double[countThreshold];
        this.offers = new double[countThreshold];
        this.bidDrop = true;
        this.offerDrop = true;
        bidNextPointer = 0;
        offerNextPointer = 0;
    }

    /**
     * Derives count and time exactly as the factory's make(pair, definition) does. True means a
     * fresh instance from that definition would have the same thresholds.
     */
    public boolean isSameRateFilterDefinition(CurrencyPair currencyPair, RateFilterDefinition definition) {
        int count = definition.getSingleProviderRateFilterParams().getNumberOfRatesForAverage(currencyPair);
        int time = -1;

        if(definition.getSingleProviderRateFilterParams().isTimeLimitForAverageCheckEnabled(currencyPair)) {
            time = definition.getSingleProviderRateFilterParams().getTimeLimitForAverage(currencyPair);
        }
        time = (time == Integer.MIN_VALUE) ? -1: time;

        if(this.countThreshold != count || this.timeThresholdInMS != time) {
            return false;
        } else {
            return true;
        }
    }

    public void update(double bid, double offer) {

        if(startTime == 0) startTime = System.currentTimeMillis();
        if(bid > 0.0) {
            if (bidDrop) {
                // The pointer is checked before the write. With countThreshold 5 it reads 4 on the
                // fifth bid, which ends the drop phase; the first four bids leave it true.
                if (bidNextPointer >= (countThreshold -1)) {
                    bidDrop = false;
                } else if((timeThresholdInMS != -1) && ((System.currentTimeMillis() - startTime) > timeThresholdInMS)) {
                    bidDrop = false;
                }
            }
            bids[bidNextPointer++] = bid;
            if (bidNextPointer > (countThreshold -1)) {
                bidNextPointer = 0;
            }
        }

        if(offer > 0.0) {
            if (offerDrop) {
                if (offerNextPointer >= (countThreshold -1)) {
                    offerDrop = false;
                } else if((timeThresholdInMS != -1) && ((System.currentTimeMillis() - startTime) > timeThresholdInMS)) {
                    offerDrop = false;
                }
            }
            offers[offerNextPointer++] = offer;
            if (offerNextPointer > (countThreshold -1)) {
                offerNextPointer = 0;
            }
        }
        // Both averages are recomputed on every call, even when neither rate was positive.
        this.avgBid = calculateAvg(bids);
        this.avgOffer = calculateAvg(offers);
    }

    public double getAvgBidRate() {
        return this.avgBid;
    }

    public double getAvgOfferRate() {
        return this.avgOffer;
    }

    /**
     * Zero slots are skipped, so before the buffer fills the average covers only written rates:
     * bids [1.10, 1.20, 0, 0, 0] average 1.15. An all-zero buffer gives 0.0.
     */
    private double calculateAvg(double[] rates) {
        double sum =0.0;
        int count = 0;
        for (double rate : rates) {
            if (rate != 0.0) {
                count++;
                sum += rate;
            }
        }

        return (count == 0)? 0.0: sum/count;
    }

    /**
     * Once either side has left its drop phase, this is false.
     */
    public boolean doDrop() {
       return (offerDrop && bidDrop);
    }

    /**
     * Clears both buffers, pointers, averages and startTime, and restores both drop flags.
     * Thresholds and buffer sizes stay as constructed.
     */
    public void reset() {
        startTime = 0;
        bidNextPointer = 0;
        offerNextPointer = 0;
        offerDrop = true;
        bidDrop = true;
        avgBid = 0.0;
        avgOffer = 0.0;
        for(int i = 0 ; i < bids.length ; i++) {
            bids[i] = 0.0;
            offers[i] = 0.0;
        }
    }

    /**
     * Copies only the drop flags and averages from the given instance. This object's buffers,
     * pointers, startTime and thresholds are left as they are.
     */
    public void getCopy(DeviationFilterReferenceRateC filterReferenceRate) {
        offerDrop = filterReferenceRate.offerDrop;
        bidDrop = filterReferenceRate.bidDrop;
        avgBid = filterReferenceRate.avgBid;
        avgOffer = filterReferenceRate.avgOffer;
    }

    public String toString () {
        StringBuilder sb = new StringBuilder(100);
        sb.append("[ ").append("BidsSet:").append(Arrays.toString(bids)).append(' ');
        sb.append("OffersSet:").append(Arrays.toString(offers)).append(' ').append("]");

        return sb.toString();
    }
}
