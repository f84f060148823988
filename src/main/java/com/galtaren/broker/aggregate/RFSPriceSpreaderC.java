/*
 * Applies the product's configured spot spread to RFS price books and takes it off again. Both
 * spread and removeSpread return the input book itself when the factory suppresses spreading, when
 * no spot spread is configured, or when its type is DISABLED. Otherwise they choose per-side
 * amounts the same way: the one-way spread when either side is empty, the bid and offer spreads
 * for BIDOFFER, and half the mid spread per side for other types. Each amount is divided by the
 * rate basis pips factor and moved onto both rate and spot rate, with forward points kept. spread
 * changes the incoming price objects in place, while removeSpread writes its results to copies.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.price.RFSPriceC;
import com.galtaren.broker.price.RFSPriceListC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.MathUtilC;

import java.util.Collection;
import java.util.Iterator;

/*
 * Applies and removes spot spreads on RFS price books.
 */
public class RFSPriceSpreaderC
        extends PriceSpreaderC
{

    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * The early returns give back the same raw instance, so a caller cannot rely on getting a new
     * book.
     */
    public PriceBook spread(PriceBook raw, Product product,QuoteAggregatorFactory quoteAggregatorFactory)
    {
    	if ( quoteAggregatorFactory.doRFSESPMDSESPSpreading() )
	        {
	        	log.debug(this + ".spread. RFS Spreading is suppressed for ESPMDS.");
	        	return raw;
	        }

        Configuration config = product.getConfiguration();
        Spread spotSpread = config.getSpotSpread();
        if (spotSpread == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Spreading is absent.");
            }
            return raw;
        }

        SpreadType spreadType = spotSpread.getType();
        if (spreadType == SpreadType.DISABLED)
        {
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Spreading is disabled.");
            }
            return raw;
        }

        // The new book receives the bid and offer objects taken from raw after their rates are
        // moved, not copies of them.
        PriceBook cooked = new RFSPriceListC();
        double bidSpread;
        double offerSpread;
        // The one-way test runs before the type test, so an empty side switches BIDOFFER and
        // mid-type spreads to the one-way amount as well.
        if (isOneWay(raw))
        {
            bidSpread = spotSpread.getOneWaySpread();
            offerSpread = spotSpread.getOneWaySpread();
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Applying 1-way spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        else if (spreadType == SpreadType.BIDOFFER)
        {
            bidSpread = spotSpread.getBidSpread();
            offerSpread = spotSpread.getOfferSpread();
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Applying Bid/Offer spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        else
        {
            // This branch handles every type other than DISABLED and BIDOFFER. Example: a mid
            // spread of 2.0 gives 1.0 on each side.
            double midSpread = spotSpread.getMidSpread();
            bidSpread = midSpread / 2; // positive spread
            offerSpread = midSpread / 2;
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Applying mid spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        // Both sides use the product's rate basis, which supplies the pips factor that turns
        // spread amounts into rate units.
        applyBidSpread(product.getRateBasis(), cooked, raw.getBids(), bidSpread);
        applyOfferSpread(product.getRateBasis(), cooked, raw.getOffers(), offerSpread);

        return cooked;
    }

    /**
     * Determines whether the passed PriceBook is One-way.
     */
    protected boolean isOneWay(PriceBook raw)
    {
        boolean isOneWay = false;
        Collection<Price> bids = raw.getBids();
        Collection<Price> offers = raw.getOffers();
        // An empty side makes the book one-way, and a book with no prices at all also counts as
        // one-way.
        if (bids.size() == 0 || offers.size() == 0)
        {
            isOneWay = true;
        }
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".isOneWay -").append(" bids=").append(bids);
            sb.append(", offers=").append(offers);
            sb.append(", isOneWay=").append(isOneWay);
            log.debug(sb.toString());
        }
        return isOneWay;
    }

    /**
     * Applies bid spread on a PriceBook.
     */
    protected void applyBidSpread(FXRateBasis rateBasis, PriceBook cooked, Collection<Price> bids, double bidSpread)
    {
        double pipsFactor = rateBasis.getPipsFactor();
        for (Iterator<Price> iterator = bids.iterator(); iterator.hasNext();)
        {
            // Every bid must be an RFSPriceC, or the cast throws ClassCastException.
            RFSPriceC rfsBid = (RFSPriceC) iterator.next();
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append("applyBidSpread.").append(" Before application of spreads - ");
                sb.append("rate=").append(rfsBid.getRate());
                sb.append(", spotRate=").append(rfsBid.getSpotRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }
            // applying spreads for rate and spot rate
            double spreadedRate = MathUtilC.subtract(rfsBid.getRate(), bidSpread / pipsFactor);
            double spreadedSpotRate = MathUtilC.subtract(rfsBid.getSpotRate(), bidSpread / pipsFactor);
            // This updates the price held by raw, so raw's bids show the spread rates from here
            // on, and the same object is then added to cooked.
            rfsBid.updateRates(spreadedRate, spreadedSpotRate, rfsBid.getForwardPoints());
            cooked.addBid(rfsBid);
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".applyBidSpread.").append(" After application of spreads - ");
                sb.append("bidSpread=").append(bidSpread);
                sb.append(", rate=").append(rfsBid.getRate());
                sb.append(", spotRate=").append(rfsBid.getSpotRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }
        }
    }

    /**
     * Applies offer spread on a PriceBook.
     */
    protected void applyOfferSpread(FXRateBasis rateBasis, PriceBook cooked, Collection<Price> offers, double offerSpread)
    {
        double pipsFactor = rateBasis.getPipsFactor(); 
        for (Iterator<Price> iterator = offers.iterator(); iterator.hasNext();)
        {
            // Every offer must be an RFSPriceC, or the cast throws ClassCastException.
            RFSPriceC rfsOffer = (RFSPriceC) iterator.next();
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".applyOfferSpread.").append(" Before application of spreads - ");
                sb.append("rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }
            // The offer is raised by the same pips-based amount. Example: 1.10040 plus 1.5 / 10000
            // gives 1.10055, and the spot rate moves by the same amount.
            double spreadedRate = MathUtilC.add(rfsOffer.getRate(), offerSpread / pipsFactor);
            double spreadedSpotRate = MathUtilC.add(rfsOffer.getSpotRate(), offerSpread / pipsFactor);
            // As with bids, this changes the object in the incoming book before it is added to
            // cooked, and forward points pass through unchanged.
            rfsOffer.updateRates(spreadedRate, spreadedSpotRate, rfsOffer.getForwardPoints());
            cooked.addOffer(rfsOffer);
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".applyOfferSpread.").append(" After application of spreads - ");
                sb.append("offerSpread=").append(offerSpread);
                sb.append(", rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }
        }
    }

    /**
     * Removes the spread from the given PriceBook and returns a new PriceBook.
     */
    public PriceBook removeSpread(PriceBook book, Product product , QuoteAggregatorFactory quoteAggregatorFactory)
    {
    	// This mirrors spread: it has the same early returns, which hand back the input book, and
    	// the same choice of amounts, but it moves rates the opposite way. The exact spread comes
    	// off only if the configuration and the one-way state match those in force when the spread
    	// was applied.
    	if ( quoteAggregatorFactory.doRFSESPMDSESPSpreading() )
	        {
	        	log.debug(this + ".spread. RFS Spreading is suppressed for ESPMDS.");
	        	return book;
	        }
        Configuration config = product.getConfiguration();
        Spread spotSpread = config.getSpotSpread();
        if (spotSpread == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(this + ".removeSpread." + " Spreading is absent.");
            }
            return book;
        }

        SpreadType spreadType = spotSpread.getType();
        if (spreadType == SpreadType.DISABLED)
        {
            if (log.isDebugEnabled())
            {
                log.debug(this + ".spread." + " Spreading is disabled.");
            }
            return book;
        }

        // This book receives copies, so the prices in book keep their spread rates.
        PriceBook raw = new RFSPriceListC();
        double bidSpread;
        double offerSpread;
        // The one-way check here looks at the spread book, so an empty side again selects the
        // one-way amount.
        if (isOneWay(book))
        {
            bidSpread = spotSpread.getOneWaySpread();
            offerSpread = spotSpread.getOneWaySpread();
            if (log.isDebugEnabled())
            {
                log.debug(this + ".removeSpread." + " removing 1-way spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        else if (spreadType == SpreadType.BIDOFFER)
        {
            bidSpread = spotSpread.getBidSpread();
            offerSpread = spotSpread.getOfferSpread();
            if (log.isDebugEnabled())
            {
                log.debug(this + ".removeSpread." + " removing Bid/Offer spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        else
        {
            double midSpread = spotSpread.getMidSpread();
            bidSpread = midSpread / 2; // positive spread
            offerSpread = midSpread / 2;
            if (log.isDebugEnabled())
            {
                log.debug(this + ".removeSpread." + " removing mid spreads. " + "bidSpread=" + bidSpread + ", "
                                + "offerSpread=" + offerSpread);
            }
        }
        removeBidSpread(product.getRateBasis(), raw, book.getBids(), bidSpread);
        removeOfferSpread(product.getRateBasis(), raw, book.getOffers(), offerSpread);

        return raw;
    }

    /**
     * Removes the bid spread from the PriceBook. 
     */
    protected void removeBidSpread(FXRateBasis rateBasis, PriceBook raw, Collection<Price> bids, double bidSpread)
    {
        double pipsFactor = rateBasis.getPipsFactor();
        // the spread-free rates go into a copy of each price
        for (Iterator<Price> iterator = bids.iterator(); iterator.hasNext();)
        {
            RFSPriceC rfsBid = (RFSPriceC) iterator.next();
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append("removeBidSpread.").append(" Before removal of spreads - ");
                sb.append("rate=").append(rfsBid.getRate());
                sb.append(", spotRate=").append(rfsBid.getSpotRate());
                sb.append(", forwardPoints=").append(rfsBid.getForwardPoints());
                log.debug(sb.toString());
            }
            // The bid moves back up. Example: 1.10005 plus 1.5 / 10000 returns to 1.10020, undoing
            // the spread example.
            double spreadedRate = MathUtilC.add(rfsBid.getRate(), bidSpread / pipsFactor);
            double spreadedSpotRate = MathUtilC.add(rfsBid.getSpotRate(), bidSpread / pipsFactor);
            // The copy is taken before updateRates so that the original bid is left unchanged; the
            // copy takes its forward points from the original.
            RFSPriceC copy = (RFSPriceC) rfsBid.getCopy();
            copy.updateRates(spreadedRate, spreadedSpotRate, rfsBid.getForwardPoints());
            raw.addBid(copy);
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".removeBidSpread.").append(" After removal of spreads - ");
                sb.append("bidSpread=").append(bidSpread);
                sb.append(", rate=").append(copy.getRate());
                sb.append(", spotRate=").append(copy.getSpotRate());
                sb.append(", forwardPoints=").append(copy.getForwardPoints());
                log.debug(sb.toString());
            }
        }
    }

    /**
     * Removes the offer spread from a PriceBook.
     */
    protected void removeOfferSpread(FXRateBasis rateBasis, PriceBook raw, Collection<Price> offers, double offerSpread)
    {
        double pipsFactor = rateBasis.getPipsFactor();
        for (Iterator<Price> iterator = offers.iterator(); iterator.hasNext();)
        {
            RFSPriceC rfsOffer = (RFSPriceC) iterator.next();
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".removeOfferSpread.").append(" Before removal of spreads - ");
                sb.append("rate=").append(rfsOffer.getRate());
                sb.append(", spotRate=").append(rfsOffer.getSpotRate());
                sb.append(", forwardPoints=").append(rfsOffer.getForwardPoints());
                log.debug(sb.toString());
            }
            // The offer moves back down. Example: 1.10055 minus 1.5 / 10000 returns to 1.10040.
            double spreadedRate = MathUtilC.subtract(rfsOffer.getRate(), offerSpread / pipsFactor);
            double spreadedSpotRate = MathUtilC.subtract(rfsOffer.getSpotRate(), offerSpread / pipsFactor);
            // As with bids, only the copy is updated and added to raw, leaving the incoming offer
            // as it was.
            RFSPriceC copy = (RFSPriceC) rfsOffer.getCopy();
            copy.updateRates(spreadedRate, spreadedSpotRate, rfsOffer.getForwardPoints());
            raw.addOffer(copy);
            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(100);
                sb.append(this).append(".removeOfferSpread.").append(" After removal of spreads - ");
                sb.append("offerSpread=").append(offerSpread);
                sb.append(", rate=").append(copy.getRate());
                sb.append(", spotRate=").append(copy.getSpotRate());
                sb.append(", forwardPoints=").append(copy.getForwardPoints());
                log.debug(sb.toString());
            }
        }
    }
}
