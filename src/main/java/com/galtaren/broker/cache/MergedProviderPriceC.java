/*
 * Records a quote's identity fields and pips factor, top-of-book bid and offer rates, and lists of
 * active leg spot rates. populate(Quote) walks the quote's bid legs, then its offer legs, and
 * files each entry by its own bid/offer mode. reset clears both lists before the inherited reset,
 * and getBids and getOffers expose read-only views.
 */
package com.galtaren.broker.cache;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergedProviderPriceC extends ProviderPriceC implements MultiTierProviderPrice {

    protected List<Double> offers;
    protected List<Double> bids = new ArrayList<Double>();

    public MergedProviderPriceC() {
        this.offers = new ArrayList<Double>();
    }

    /**
     * populate(List) adds each active entry to the bids or offers list by its bid/offer mode. The
     * lists keep growing until reset().
     */
    public synchronized void populate(Quote quote) {
        this.organization = quote.getOrganization();
        this.quoteID = quote.getGUID();
        this.sequenceNo = quote.getSequenceId();
        this.ccyPair = quote.getCurrencyPair();
        this.pipsFactor = getPipsFactor(quote);

        // The target list follows each entry's mode, not the leg list it came from, so a bid-mode
        // entry among the offer legs still lands in bids.
        populate(quote.getBids());
        populate(quote.getOffers());

        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".populate ");
            sb.append("{quote = ").append(quote.getGUID());
            sb.append("bids = ").append(quote.getBids());
            sb.append("offers = ").append(offers);
            sb.append('}');
            log.debug(sb.toString());
        }
    }

    private void populate(List<FXLegDealingPrice> bids) {
        for (int i = 0; i < bids.size(); i++) {
            FXLegDealingPrice price = bids.get(i);
            // only add the dealing sides that are active
            if (price.isActive()) {
                // The top-of-book rate is taken only from index 0 and only when that entry is
                // active. An inactive first entry leaves the earlier rate in place.
                if (price.getBidOfferMode() == DealingPrice.BID_OFFER_MODE_BID) {
                    if(i == 0)
                        this.bid = price.getRate();
                    // The list gets the spot rate while the top-of-book field gets the rate, so
                    // the two values can differ.
                    this.bids.add(price.getSpotRate());
                } else {
                    if(i == 0)
                        this.offer = price.getRate();
                    this.offers.add(price.getSpotRate());
                }
            }
        }
    }


    public synchronized void reset() {
        resetBids();
        resetOffers();
        super.reset();
    }

    /**
     * An unmodifiable view: callers cannot change it, yet they see entries added later by populate
     * and the clearing done by reset.
     */
    public List<Double> getBids() {
        return Collections.unmodifiableList(this.bids);
    }

    public List<Double> getOffers() {
        return Collections.unmodifiableList(this.offers);
    }

    /**
     * Sets top-of-book from tier 0 and inserts getRate(price) at the index equal to the tier, so
     * tiers must arrive in order from 0. List.add throws IndexOutOfBoundsException when the tier
     * exceeds the list size, and a repeated tier shifts later entries up.
     */
    protected void populate(FXLegDealingPrice price, List<Double> priceArray) {

        String name = price.getName();
        if (price.getTier() == 0) {
            if (price.getBidOfferMode() == DealingPrice.BID_OFFER_MODE_BID)
                this.bid = getRate(price);
            else
                this.offer = getRate(price);
        }

        priceArray.add(price.getTier(), getRate(price));

        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".populate ");
            sb.append("{dp quote = ").append(price.getQuote().getGUID());
            sb.append(", name = ").append(name);
            sb.append(", tier = ").append(price.getTier());
            sb.append('}');
            log.debug(sb.toString());
        }
    }

    private void resetBids() {
        bids.clear();
    }

    private void resetOffers() {
        offers.clear();
    }
}
