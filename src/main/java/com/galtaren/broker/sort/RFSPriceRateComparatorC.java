package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * Comparer to compare two FXLegDealingPrice elements based on mode configured on incoming RFS request
 */

public class RFSPriceRateComparatorC implements Comparator<FXLegDealingPrice>
{
    //
    // Protected instance fields.
    //

    /**
     * Performs logging.
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * @param price1 the first price
     * @param price2 the second price
     */
    @Override
    public int compare(FXLegDealingPrice price1,
                       /* in */ FXLegDealingPrice price2)
    {
        // Source request.
        Request request = price1.getQuote().getRequest();

        // If no RFQ request.
        if (request == null || request.getRequestClassification() == null || !request.getRequestClassification().getShortName().equals("RFQ")) {
            // Any pair whose first price is not from an RFQ request ranks as equal, so the sort
            // leaves such prices in their existing relative order. Only the first price's request
            // is checked; the second price's request is never examined here.
            return 0;
        }

        // The request decides the path: a "singleLeg" request price selects an outright
        // comparison, and anything else is treated as a swap with a "farLeg" quote price.
        int result;

        // If request price is for a single leg.
        if (request.getRequestPrice("singleLeg") != null) {

            // Compare the rates.
            result = compareRate(price1, price2, request);
        }

        // Should be a swap request price.
        else {

            // Compare the rates.
            result = compareSwapRate(price1, price2, request);
        }

        // Return the result.
        return result;
    }

    /**
     * @param nearPrice1 the near FX leg of the first quote price
     * @param nearPrice2 the near FX leg of the second quote price
     * @param request the source request
     * @return a negative value if the first price is better, a positive value if it is worse, zero if equal
     */
    private int compareSwapRate(FXLegDealingPrice nearPrice1,
                                /* in */ FXLegDealingPrice nearPrice2,
                                /* in */ Request request)
    {
        //
        // Local variables.
        //

        // Far FX leg from each quote.
        FXLegDealingPrice farPrice1;
        // These are assigned only inside the mode branches, which either set both or throw, so
        // they are always set by the time they are logged.
        FXLegDealingPrice farPrice2;

        // Working variables.
        int mode;
        int result;

        //
        // Determine mode.
        //

        // If request has bid/offer mode on it.
        if (null != request.getCustomField("bidOfferMode")) {
            // The mode comes from this request's "bidOfferMode" field when it is set. Only 0 (bid)
            // and 2 (offer) are accepted; any other value throws.
            mode = request.getCustomField("bidOfferMode").getInteger();
        }

        // Otherwise take it from the request of the second price's quote.
        else {
            // This fallback reads the field from the second price's own request with no null
            // check, so that request must carry "bidOfferMode" or this line fails.
            mode = nearPrice2.getQuote().getRequest().getCustomField("bidOfferMode").getInteger();
        }

        //
        // If mode is to compare one-way bids.
        //

        if (mode == 0) {

            // Compare the bids.
            result =
                compareSwapBidRate(nearPrice1, farPrice1 = getFarPrice(nearPrice1), nearPrice2, farPrice2 = getFarPrice(nearPrice2));
        }

        //
        // If mode is to compare one-way offer
        //

        else if (mode == 2) {

            // Compare the offers.
            result =
                compareSwapOfferRate(nearPrice1, farPrice1 = getFarPrice(nearPrice1), nearPrice2, farPrice2 = getFarPrice(nearPrice2));
        }

        else {
            // Throwing from a comparator aborts the whole sort that is using it, not just this
            // comparison.
            throw new IllegalArgumentException("Invalid mode " + mode);
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            // The opening brace is repeated before farPrice1, so the debug line is not balanced;
            // it is only a log string and nothing parses it.
            sb.append(this).append(".compare");
            sb.append("{ nearPrice1 = ").append(nearPrice1);
            sb.append("{ farPrice1 = ").append(farPrice1);
            sb.append(", nearPrice2 = ").append(nearPrice2);
            sb.append(", farPrice2 = ").append(farPrice2);
            sb.append(", mode = ").append(mode);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param price1 the first quote price
     * @param price2 the second quote price
     * @param request the source request
     * @return a negative value if the first price is better, a positive value if it is worse, zero if equal
     */
    private int compareRate(FXLegDealingPrice price1,
                            /* in */ FXLegDealingPrice price2,
                            /* in */ Request request)
    {
        //
        // Local variables.
        //

        // Working variables.
        int mode;
        int result;

        //
        // Determine mode.
        //

        // If request has bid/offer mode on it.
        if (null != request.getCustomField("bidOfferMode")) {
            mode = request.getCustomField("bidOfferMode").getInteger();
        }

        // Otherwise take it from the request of the second price's quote.
        else {
            // The same fallback as in the swap path: the second price's request must carry
            // "bidOfferMode".
            mode = price2.getQuote().getRequest().getCustomField("bidOfferMode").getInteger();
        }

        //
        // If mode is to compare one-way bids.
        //

        if (mode == 0) {

            // Compare the bids.
            result = compareBidRate(price1, price2);
        }

        //
        // If mode is to compare one-way offer
        //

        else if (mode == 2) {

            // Compare the offers.
            result = compareOfferRate(price1, price2);
        }

        else {
            // Mode 1, or any value other than 0 and 2, is rejected here as well.
            throw new IllegalArgumentException("Invalid mode " + mode);
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", mode = ").append(mode);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param price1 the first element
     * @param price2 the second element
     * @return a negative value if the first bid rate is higher, a positive value if it is lower, zero if equal */
    private int compareBidRate(FXLegDealingPrice price1,
                               /* in */ FXLegDealingPrice price2)
    {
        //
        // Local variables.
        //

        // Bid rates.
        double rate1;
        double rate2;

        // Comparison result.
        int result;

        //
        // Extract the bid rates.
        //

        // First rate.
        FXDealingPriceElement dpe1 = (FXDealingPriceElement) price1.getPriceElement();
        // This assumes the price element is an FXDealingPriceElement; any other type fails the
        // cast with ClassCastException.
        rate1 = dpe1.getFXPrice().getBidFXRate().getRate();

        // Second rate.
        FXDealingPriceElement dpe2 = (FXDealingPriceElement) price2.getPriceElement();
        rate2 = dpe2.getFXPrice().getBidFXRate().getRate();

        //
        // Determine the comparative result.
        //

        // If first rate is lower.
        if (rate1 < rate2) {
            // A higher bid sorts first. For example, bids of 1.2510 against 1.2505 give -1, so
            // price1 comes ahead.
            result = 1;
        }

        // Otherwise if first rate is higher.
        else if (rate1 > rate2) {
            // The comparison uses plain < and >, so if either rate is NaN both tests fail and the
            // pair falls through to 0, which ranks them as equal.
            result = -1;
        }

        // Otherwise the rates are equal.
        else {
            result = 0;
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareBidRate");
            sb.append("{ rate1 = ").append(rate1);
            sb.append(", rate2 = ").append(rate2);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param price1 the first element
     * @param price2 the second element
     * @return a negative value if the first offer rate is lower, a positive value if it is higher, zero if equal */
    private int compareOfferRate(FXLegDealingPrice price1,
                                 /* in */ FXLegDealingPrice price2)
    {
        //
        // Local variables.
        //

        // Offer rates.
        double rate1;
        double rate2;

        // Comparison result.
        int result;

        //
        // Extract the offer rates.
        //

        // First rate.
        FXDealingPriceElement dpe1 = (FXDealingPriceElement) price1.getPriceElement();
        rate1 = dpe1.getFXPrice().getOfferFXRate().getRate();

        // Second rate.
        FXDealingPriceElement dpe2 = (FXDealingPriceElement) price2.getPriceElement();
        rate2 = dpe2.getFXPrice().getOfferFXRate().getRate();

        //
        // Determine the comparative result.
        //

        // If first rate is higher.
        if (rate1 > rate2) {
            // A lower offer sorts first. For example, offers of 1.2505 against 1.2510 give -1, so
            // price1 comes ahead.
            result = 1;
        }

        // Otherwise if first rate is lower.
        else if (rate1 < rate2) {
            result = -1;
        }

        // Otherwise the rates are equal.
        else {
            result = 0;
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareOfferRate");
            sb.append("{ rate1 = ").append(rate1);
            sb.append(", rate2 = ").append(rate2);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param nearPrice1 the near element of the first quote
     * @param farPrice1 the far element of the first quote
     * @param nearPrice2 the near element of the second quote
     * @param farPrice2 the far element of the second quote
     * @return a negative value if the first forward point spread is higher, a positive value if it is lower, zero if equal */
    private int compareSwapOfferRate(FXLegDealingPrice nearPrice1, FXLegDealingPrice farPrice1, FXLegDealingPrice nearPrice2, FXLegDealingPrice farPrice2)
    {
        //
        // Local variables.
        //

        // Near forward points of the first quote.
        double nearForwardPoints1;

        // Far forward points of the first quote.
        double farForwardPoints2;

        // Near forward points of the second quote.
        double nearForwardPoints1A;

        // Far forward points of the second quote.
        double farForwardPoints1A;

        // Forward point difference.
        double diff1;

        // Forward point difference.
        double diff2;

        // Comparison result.
        int result;

        //
        // Get the elements of the first quote.
        //

        // Near element.
        FXDealingPriceElement nearDpe = (FXDealingPriceElement) nearPrice1.getPriceElement();
        // For the offer side of a swap, the spread is the far-leg bid points minus the near-leg
        // offer points. The variable names carry mixed suffixes, but the "1" values come from the
        // first quote and the "1A" values from the second quote.
        nearForwardPoints1 = nearDpe.getFXPrice().getOfferFXRate().getForwardPoints();

        // Far element.
        FXDealingPriceElement farDpe = (FXDealingPriceElement) farPrice1.getPriceElement();
        farForwardPoints2 = farDpe.getFXPrice().getBidFXRate().getForwardPoints();

        //
        // Get the elements of the second quote.
        //

        // Near element.
        FXDealingPriceElement nearDpeA = (FXDealingPriceElement) nearPrice2.getPriceElement();
        nearForwardPoints1A = nearDpeA.getFXPrice().getOfferFXRate().getForwardPoints();

        // Far element.
        FXDealingPriceElement farDpeA = (FXDealingPriceElement) farPrice2.getPriceElement();
        farForwardPoints1A = farDpeA.getFXPrice().getBidFXRate().getForwardPoints();

        //
        // Compute the forward point difference for each quote.
        //

        // First quote.
        diff1 = farForwardPoints2 - nearForwardPoints1;

        // Second quote.
        diff2 = farForwardPoints1A - nearForwardPoints1A;

        //
        // Determine the comparative result.
        //

        // If first difference is lower.
        if (diff1 < diff2) {
            // A larger spread (far bid minus near offer) sorts first. For example, a diff1 of 10.0
            // against a diff2 of 8.0 gives -1, so the first quote ranks ahead.
            result = 1;
        }

        // Otherwise if first difference is higher.
        else if (diff1 > diff2) {
            result = -1;
        }

        // Otherwise the differences are equal.
        else {
            result = 0;
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareSwapOfferRate");
            sb.append("{ diff1 = ").append(diff1);
            sb.append(", diff2 = ").append(diff2);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param nearPrice1 the near element of the first quote
     * @param farPrice1 the far element of the first quote
     * @param nearPrice2 the near element of the second quote
     * @param farPrice2 the far element of the second quote
     * @return a negative value if the first forward point spread is lower, a positive value if it is higher, zero if equal */
    private int compareSwapBidRate(FXLegDealingPrice nearPrice1, FXLegDealingPrice farPrice1, FXLegDealingPrice nearPrice2, FXLegDealingPrice farPrice2)
    {
        //
        // Local variables.
        //

        // Near forward points of the first quote.
        double nearForwardPoints1;

        // Far forward points of the first quote.
        double farForwardPoints2;

        // Near forward points of the second quote.
        double nearForwardPoints1A;

        // Far forward points of the second quote.
        double farForwardPoints1A;

        // Forward point difference.
        double diff1;

        // Forward point difference.
        double diff2;

        // Comparison result.
        int result;

        //
        // Get the elements of the first quote.
        //

        // Near element.
        FXDealingPriceElement nearDpe = (FXDealingPriceElement) nearPrice1.getPriceElement();
        // For the bid side, the legs are reversed: the spread is the far-leg offer points minus
        // the near-leg bid points.
        nearForwardPoints1 = nearDpe.getFXPrice().getBidFXRate().getForwardPoints();

        // Far element.
        FXDealingPriceElement farDpe = (FXDealingPriceElement) farPrice1.getPriceElement();
        farForwardPoints2 = farDpe.getFXPrice().getOfferFXRate().getForwardPoints();

        //
        // Get the elements of the second quote.
        //

        // Near element.
        FXDealingPriceElement nearDpeA = (FXDealingPriceElement) nearPrice2.getPriceElement();
        nearForwardPoints1A = nearDpeA.getFXPrice().getBidFXRate().getForwardPoints();

        // Far element.
        FXDealingPriceElement farDpeA = (FXDealingPriceElement) farPrice2.getPriceElement();
        farForwardPoints1A = farDpeA.getFXPrice().getOfferFXRate().getForwardPoints();

        //
        // Compute the forward point difference for each quote.
        //

        // First quote.
        diff1 = farForwardPoints2 - nearForwardPoints1;

        // Second quote.
        diff2 = farForwardPoints1A - nearForwardPoints1A;

        //
        // Determine the comparative result.
        //

        // If first difference is higher.
        if (diff1 > diff2) {
            // A smaller spread (far offer minus near bid) sorts first here, the opposite direction
            // to the offer case. For example, a diff1 of 9.0 against a diff2 of 11.0 gives -1.
            result = 1;
        }

        // Otherwise if first difference is lower.
        else if (diff1 < diff2) {
            result = -1;
        }

        // Otherwise the differences are equal.
        else {
            result = 0;
        }

        //
        // Debug.
        //

        // If tracing.
        if (log.isDebugEnabled()) {

            // Debug.
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareSwapBidRate");
            sb.append("{ diff1 = ").append(diff1);
            sb.append(", diff2 = ").append(diff2);
            sb.append(", result = ").append(result);
            sb.append('}');

            // Debug.
            log.debug(sb.toString());
        }

        //
        // Return the result.
        //

        return result;
    }

    /**
     * @param nearPrice1 the near price
     * @return the far price */
    private FXLegDealingPrice getFarPrice(FXLegDealingPrice nearPrice1)
    {
        // Other quote leg.
        return (FXLegDealingPrice) nearPrice1.getQuote().getQuotePrice("farLeg");
    }
}
