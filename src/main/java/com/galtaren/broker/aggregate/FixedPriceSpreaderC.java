/*
 * Widens individual rates by a spread given in pips: bids are lowered and offers raised by the
 * spread divided by the rate basis pips factor. Every overload ends in the two pipsFactor
 * primitives; the array forms return a new [bid, offer] pair, while the Price forms write the
 * result back through setRate.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.price.Price;
import com.galtaren.finance.fx.FXRateBasis;

/**
 * Applies Spread to individual prices;
 */
public class FixedPriceSpreaderC {

    public static double[] spread(FXRateBasis basis, double[] prices,
            double bidSpread, double offerSpread) {
        // Reads only elements 0 (bid) and 1 (offer); a shorter array throws.
        return spread(basis, prices[0], prices[1], bidSpread, offerSpread);
    }

    public static double[] spread(FXRateBasis basis, double bid, double offer,
            double bidSpread, double offerSpread) {
        double pipsFactor = basis.getPipsFactor();
        return new double[]{
                    spreadBid(pipsFactor, bid, bidSpread),
                    spreadOffer(pipsFactor, offer, offerSpread)};
    }

    public static double spreadBid(FXRateBasis basis, double bid, double spread) {
        return spreadBid(basis.getPipsFactor(), bid, spread);
    }

    public static void spreadBid(FXRateBasis basis, Price bid, double spread) {
        bid.setRate(spreadBid(basis, bid.getRate(), spread));
    }

    public static double spreadBid(double pipsFactor, double bid, double spread) {
        // With a pips factor of 10000, a 2-pip spread on bid 1.2345 gives 1.2343.
        return bid - (spread / pipsFactor);
    }

    public static double spreadOffer(FXRateBasis basis, double offer, double spread) {
        return spreadOffer(basis.getPipsFactor(), offer, spread);
    }

    public static void spreadOffer(FXRateBasis basis, Price offer, double spread) {
        offer.setRate(spreadOffer(basis, offer.getRate(), spread));
    }

    public static double spreadOffer(double pipsFactor, double offer, double spread) {
        return offer + (spread / pipsFactor);
    }

    public static double spreaded(FXRateBasis basis, double rate, 
            double spread, boolean isBid) {
        // When isBid is true the rate is lowered as a bid; when false it is raised as an offer.
        return isBid ? spreadBid(basis, rate, spread) :
            spreadOffer(basis, rate, spread);
    }
}
