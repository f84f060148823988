/*
 * Adds or strips tenor spreads on outright request-for-stream price books by moving each price's
 * forward points. spread returns a new book whose bid points are moved down and offer points up,
 * and removeSpread moves them back on objects from getCopy. Both return the input book unchanged
 * when the product's tenor spread type is DISABLED. Both pick one-way or two-sided amounts through
 * isOneWay, then handle bids before offers. Every price must be an RFSPriceC, and each spread is
 * divided by the rate basis pips factor before use.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.price.RFSPriceC;
import com.galtaren.broker.price.RFSPriceListC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.util.MathUtilC;

import java.util.Collection;

public class TenorBasedOutrightSpreaderC extends RFSPriceSpreaderC {

    public TenorBasedOutrightSpreaderC() {
    }

    /**
     * Returns raw itself when tenor spreads are disabled. Otherwise the result is a fresh
     * RFSPriceListC. The objects returned by raw.getBids() and raw.getOffers() are changed in
     * place and then added to it, so those same objects now carry the spread.
     */
    public PriceBook spread(PriceBook raw,
                                Product product,
                                TenorSpread spread) {
        Configuration conf = product.getConfiguration();
        SpreadType spreadType =  conf.getTenorSpreadType();
        if(SpreadType.DISABLED == spreadType) {
            return raw;
        }

        PriceBook cooked = new RFSPriceListC();

        double bidSpread;
        double offerSpread;

        // A one-way book gets the single one-way spread on both sides. A two-sided book takes
        // separate bid and offer amounts from the TenorSpread.
        if(isOneWay(raw)) {
            bidSpread = spread.getOneWaySpread();
            offerSpread = spread.getOneWaySpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread." +
                    " Applying 1-way spreads." +
                    " bidSpread=" + bidSpread +
                    ", offerSpread=" + offerSpread);
            }
        }   else  {
            bidSpread = spread.getBidSpread();
            offerSpread = spread.getOfferSpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread. Applying Bid/Offer spreads." +
                    " bidSpread=" + bidSpread +
                    ", offerSpread=" + offerSpread);
            }
        }

        // Both sides read the pips factor from the product's rate basis. They write into the same
        // cooked book, bids first.
        applyBidSpread(product.getRateBasis(),cooked,raw.getBids(),bidSpread);
        applyOfferSpread(product.getRateBasis(),cooked,raw.getOffers(),offerSpread);

        return cooked;
    }

    /**
     * Lowers each bid's forward points by bidSpread/pipsFactor and adds that same object to
     * cooked. For example, with a pips factor of 10000 and a bid spread of 2, forward points of
     * 0.0052 become 0.0050. A price that is not an RFSPriceC fails the cast with
     * ClassCastException, and an empty collection adds nothing.
     */
    protected void applyBidSpread(FXRateBasis rateBasis,PriceBook cooked,Collection<Price> bids,double bidSpread) {

        double pipsFactor = rateBasis.getPipsFactor();

        for(Price bid : bids) {
            RFSPriceC rfsBid = (RFSPriceC)bid;

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append("applyBidSpread.");
                sb.append(" Before application of spreads - ");
                sb.append("rate=").append(rfsBid.getRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }

            rfsBid.setForwardPoints(
                    MathUtilC.subtract(
                            rfsBid.getForwardPoints(),
                            (bidSpread/pipsFactor))
            );

            cooked.addBid(rfsBid);

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".applyBidSpread.");
                sb.append(" After application of spreads - ");
                sb.append("bidSpread=").append( bidSpread);
                sb.append(", rate=").append(rfsBid.getRate());
                sb.append(", spotRate=").append(rfsBid.getSpotRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }

        }
    }

    /**
     * Mirrors applyBidSpread for offers: forward points rise by offerSpread/pipsFactor. With
     * positive spreads, the gap between bid and offer points therefore grows by the sum of both
     * spreads over the pips factor.
     */
    protected void applyOfferSpread(FXRateBasis rateBasis,PriceBook cooked,Collection<Price> offers,double offerSpread) {

        double pipsFactor = rateBasis.getPipsFactor();

        for(Price offer : offers) {
            RFSPriceC rfsOffer = (RFSPriceC)offer;

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".applyOfferSpread.");
                sb.append(" Before application of spreads - ");
                sb.append("rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }

            rfsOffer.setForwardPoints(
                    MathUtilC.add(
                            rfsOffer.getForwardPoints(),
                            (offerSpread/pipsFactor))
            );

            cooked.addOffer(rfsOffer);

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".applyOfferSpread.");
                sb.append(" After application of spreads - ");
                sb.append("offerSpread=").append( offerSpread);
                sb.append(", rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }
        }
    }


    /**
     * Undoes spread when given the same product and TenorSpread and a book whose one-way state
     * matches, since isOneWay again selects the amounts. Unlike spread, it does not call
     * setForwardPoints on the incoming prices. It writes the restored points onto objects from
     * each price's getCopy and puts those into a new book. A DISABLED tenor spread type returns
     * book itself.
     */
    public PriceBook removeSpread(PriceBook book,
                                    Product product,
                                    TenorSpread spread) {
        Configuration configuration = product.getConfiguration();
        SpreadType spreadType = configuration.getTenorSpreadType();
        if(SpreadType.DISABLED == spreadType) {
            return book;
        }

        PriceBook raw = new RFSPriceListC();

        double bidSpread;
        double offerSpread;

        if(isOneWay(book)) {
            bidSpread = spread.getOneWaySpread();
            offerSpread = spread.getOneWaySpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread. removing 1-way spreads. bidSpread="+ bidSpread +
                    ", offerSpread="+offerSpread);
            }
        }   else  {
            bidSpread = spread.getBidSpread();
            offerSpread = spread.getOfferSpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread. removing Bid/Offer spreads. bidSpread="+bidSpread +
                    ", offerSpread="+offerSpread);
            }
        }

        removeBidSpread(product.getRateBasis(),raw,book.getBids(),bidSpread);
        removeOfferSpread(product.getRateBasis(),raw,book.getOffers(),offerSpread);

        return raw;
    }

    /**
     * Adds bidSpread/pipsFactor back to the bid's forward points, the reverse of applyBidSpread.
     * With a pips factor of 10000 and a spread of 2, points of 0.0050 return to 0.0052.
     */
    protected void removeBidSpread(FXRateBasis rateBasis,PriceBook raw,Collection<Price> bids,double bidSpread) {

        double pipsFactor = rateBasis.getPipsFactor();

        for(Price bid : bids) {
            RFSPriceC rfsBid = (RFSPriceC)bid;

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append("removeBidSpread.");
                sb.append(" Before removal of spreads - ");
                sb.append("rate=").append(rfsBid.getRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }

            // The new points are computed from the incoming bid but set on the copy, and only the
            // copy goes into raw.
            RFSPriceC copy = (RFSPriceC)rfsBid.getCopy();
           copy.setForwardPoints(MathUtilC.add(rfsBid.getForwardPoints(),bidSpread/pipsFactor));
            raw.addBid(copy);
            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".removeBidSpread.");
                sb.append(" After removal of spreads - ");
                sb.append("bidSpread=").append( bidSpread);
                sb.append(", rate=").append(rfsBid.getRate());
                sb.append(", spotRate=").append(rfsBid.getSpotRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }

        }

    }

    /**
     * Subtracts offerSpread/pipsFactor from the offer's forward points and sets the result on the
     * object from getCopy. This reverses the addition made in applyOfferSpread.
     */
    protected void removeOfferSpread(FXRateBasis rateBasis,PriceBook raw,Collection<Price> offers,double offerSpread) {

        double pipsFactor = rateBasis.getPipsFactor();

        for(Price offer : offers) {
            RFSPriceC rfsOffer = (RFSPriceC)offer;

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".removeOfferSpread.");
                sb.append(" Before removal of spreads - ");
                sb.append("rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }

            RFSPriceC copy = (RFSPriceC)rfsOffer.getCopy();
            copy.setForwardPoints(MathUtilC.subtract(rfsOffer.getForwardPoints(), (offerSpread/pipsFactor)));

            raw.addOffer(copy);

            if(log.isDebugEnabled()) {
                StringBuilder sb  = new StringBuilder(100);
                sb.append(this).append(".removeOfferSpread.");
                sb.append(" After removal of spreads - ");
                sb.append("offerSpread=").append( offerSpread);
                sb.append(", rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }
        }

    }
}
