package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.price.PriceListC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;

/**
 * ESPPriceSpreaderC applies the product's ESP spreads to each price in the
 * price book.
 *
 */
public class ESPPriceSpreaderC extends PriceSpreaderC {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Returns the raw book itself when spreading is off; otherwise returns a new book holding the
     * same Price objects, whose rates are changed in place, so the raw book's prices are altered
     * too.
     */
    public PriceBook spread(PriceBook raw, Product product) {
        Configuration config = product.getConfiguration();
        Spread espSpread = config.getESPSpread();
        // If there's no ESP Spread, then spreading is disabled for this product.
        if (espSpread == null) {
            log.debug(this + ".spread. Spreading is disabled.");
            return raw; // No spreading.
        }
        SpreadType spreadType = espSpread.getType();
        // If disabled, just return the raw price book.
        if (spreadType == SpreadType.DISABLED) {
            log.debug(this + ".spread. Spreading is disabled.");
            return raw; // No spreading.
        }
        // Create a new cooked price book.
        PriceBook cooked = new PriceListC();
        // The cooked book keeps the raw book's multi-tier flag so later steps treat it the same
        // way.
        cooked.setMultiTier(raw.isMultiTier());
        // Determine the bid and offer pips spreads.
        double bidSpread;
        double offerSpread;
        // Any type other than DISABLED or BIDOFFER is treated as a mid spread.
        if (spreadType == SpreadType.BIDOFFER) {
            bidSpread = espSpread.getBidSpread();
            offerSpread = espSpread.getOfferSpread();
            if (log.isDebugEnabled()) {
                log.debug(this + ".spread. Applying Bid/Offer spreads. bidSpread="
                        + bidSpread + ", offerSpread=" + offerSpread);
            }
        } else { // Mid Spreads
            double midSpread = espSpread.getMidSpread();
            // The mid spread is split evenly between the two sides, e.g. a mid spread of 2 pips
            // moves the bid down 1 pip and the offer up 1 pip.
            bidSpread = (midSpread / 2);
            offerSpread = (midSpread / 2);
            if (log.isDebugEnabled()) {
                log.debug(this + ".spread. Applying mid spreads. bidSpread="
                        + bidSpread + ", offerSpread=" + offerSpread);
            }
        }
        // Now apply the spreads.
        applyBidSpread(product.getRateBasis(), cooked, raw.getBids(), bidSpread);
        // Bids are added before offers; each side keeps the order of the raw collection.
        applyOfferSpread(product.getRateBasis(), cooked, raw.getOffers(), offerSpread);
        return cooked;
    }

    /**
     * Apply bid spread to the bids.
     *
     * @param cooked The cooked PriceBook.
     * @param bids The collection of bids.
     * @param bidSpread The bid spread.
     */
    private void applyBidSpread(FXRateBasis rateBasis, PriceBook cooked, Collection<Price> bids, double bidSpread) {
        // Spreads are in pips, so they are divided by the pips factor to get a rate change. With a
        // pips factor of 10000, a 1.5 pip spread moves the rate by 0.00015.
        double pipsFactor = rateBasis.getPipsFactor();
        for (Price bid : bids) {
            // logging
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this);
                sb.append("applyBidSpread. Before application of spreads - ");
                sb.append("rate=");
                sb.append(bid.getRate());
                log.debug(sb.toString());
            }
            // Bids are always moved down; a negative spread would move them up.
            double spreadedRate = bid.getRate() - (bidSpread / pipsFactor);
            // This mutates the raw Price, which is then shared with the cooked book.
            bid.setRate(spreadedRate);
            cooked.addBid(bid);
            // logging
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this);
                sb.append(".applyBidSpread. After application of spreads - ");
                sb.append("bidSpread=").append(bidSpread);
                sb.append(", rate=");
                sb.append(bid.getRate());
                log.debug(sb.toString());
            }
        }
    }

    /**
     * Apply offer spread to the offers.
     *
     * @param cooked The cooked PriceBook.
     * @param offers The collection of offers.
     * @param offerSpread The offer spread.
     */
    private void applyOfferSpread(FXRateBasis rateBasis,
            PriceBook cooked, Collection<Price> offers, double offerSpread) {
        double pipsFactor = rateBasis.getPipsFactor();
        for (Price offer : offers) {
            // logging
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this);
                sb.append(".applyOfferSpread. Before application of spreads - ");
                sb.append("rate=").append(offer.getRate());
                log.debug(sb.toString());
            }
            // Offers are always moved up by spread / pipsFactor, the mirror of the bid case.
            double spreadedRate = offer.getRate() + (offerSpread / pipsFactor);
            offer.setRate(spreadedRate);
            cooked.addOffer(offer);
            // logging
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this);
                sb.append(".applyOfferSpread. After application of spreads - ");
                sb.append("offerSpread=").append(offerSpread);
                sb.append(", rate=").append(offer.getRate());
                log.debug(sb.toString());
            }
        }
    }
}
