package com.galtaren.broker.aggregate;

/**
 * Enforces monotonicity restrictions on the best bid and offer prices. That is, 
 * the best bid price should be smaller than the best offer price in normal circumstances.
 * As a result the best price is set to a pair of prices which DO NOT cross.
 */
public class RateMonotonizerC
{
    /**
     * best bid price
     */
    public Double bid;
    /**
     * best offer price
     */
    public Double offer;

    /**
     * Monotonizes the target bid price. That is, if outer suggested price is
     * greater than the target best bid price then it is ignored.
     * @param bid the monotonic bid price
     * @return the target best bid price
     */
    public double bid(double bid)
    {
        // Keeps the lowest bid seen so far; the first call just records its value.
        return this.bid = (this.bid == null ? bid : Math.min(this.bid.doubleValue(),bid));
    }
    /**
     * Monotonizes the target offer price. That is, if outer suggested price is
     * lower than the target best offer price then it is ignored.
     * @param offer the monotonic offer price
     * @return the target best offer price
     */
    public double offer(double offer)
    {
        // Keeps the highest offer seen so far, so the tracked offer can only rise.
        return this.offer = (this.offer == null ? offer : Math.max(this.offer.doubleValue(),offer));
    }
    /**
     * Monotonizes 2 prices in one array.
     * @param bAndO the outer best bid and best offer combined in a one-dimensional array
     * as follows: {bestBid, bestOffer}.
     * @return the monotonized prices in the same order as the input prices.
     */
    public double[] prices(double[] bAndO)
    {
        // Index 0 is the bid and index 1 the offer; both update the stored state.
        return new double[]{bid(bAndO[0]),offer(bAndO[1])};
    }
}
