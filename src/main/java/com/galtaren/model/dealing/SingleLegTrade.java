/*
 * Specialises Trade for single-leg dealing: the superclass is built with 1, and every leg-based
 * getter here reads only the leg at index 0. The order request and match event references held by
 * Trade are cast to their single-leg types. Each model getter follows its reference and returns
 * null when the reference is absent. Leg-based amounts and rates fall back to 0 when that first
 * leg is null. A per-trade SingleLegTradeAttributes object carries order-level fill figures that
 * callers read and write in place.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.spaces.serialize.ClassSerializer;

@ClassSerializer(name = "slt")
public class SingleLegTrade extends Trade
{
    /**
     * Created once with the trade and never replaced. As a non-static inner class it is bound to
     * this trade, and its private constructor means only this class can create one.
     */
    private final SingleLegTradeAttributes attributes = new SingleLegTradeAttributes();

    public SingleLegTrade()
    {
        // Passes 1 to the Trade constructor; the leg getters below read index 0.
        super(1);
    }

    //region Primitive model getters

    public SingleLegTradeAttributes getAttributes()
    {
        // Returns the live attributes object rather than a copy, so setter calls on it change this
        // trade directly.
        return attributes;
    }

    //endregion

    //region Model Getters

    @Override
    public SingleLegOrder getOrderRequest()
    {
        DealingModelRef<SingleLegOrder> orderReqRef = getOrderRequestRef();

        // A missing reference yields null instead of a NullPointerException, so callers must
        // null-check the returned order.
        if (orderReqRef != null)
            return orderReqRef.getObject();

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DealingModelRef<SingleLegOrder> getOrderRequestRef()
    {
        // The cast is unchecked and erased at runtime. A reference to another order type is not
        // caught here; it surfaces as a ClassCastException where getOrderRequest returns the
        // object as SingleLegOrder.
        return (DealingModelRef<SingleLegOrder>) super.getOrderRequestRef();
    }

    @SuppressWarnings("unchecked")
    @Override
    public DealingModelRef<SingleLegOrderMatch> getMatchEventRef()
    {
        // Same unchecked cast as the order reference; a mismatched type shows up only when
        // getMatchEvent returns the object.
        return (DealingModelRef<SingleLegOrderMatch>) super.getMatchEventRef();
    }

    @Override
    public SingleLegOrderMatch getMatchEvent()
    {
        DealingModelRef<SingleLegOrderMatch> matchEventRef = getMatchEventRef();

        if (matchEventRef != null)
            return matchEventRef.getObject();

        return null;
    }

    //endregion

    //region Getters with possible null results

    public TradeLeg getTradeLeg()
    {
        // Reads only the element at index 0 and checks nothing itself; the amount and rate getters
        // below null-check what it returns.
        return getTradeLegs().get(0);
    }

    @Override
    public String getOrderRequestId()
    {
        // Only get_id from the OrderRequest supertype is used, and a missing order gives a null
        // id.
        OrderRequest orderRequest = getOrderRequest();

        if (orderRequest != null)
            return orderRequest.get_id();

        return null;
    }

    public String getOrderRequestClientReferenceId()
    {
        SingleLegOrder orderRequest = getOrderRequest();

        if (orderRequest != null)
            return orderRequest.getClientReferenceId();

        return null;
    }

    public String getCurrencyPairName()
    {
        // Returns null when the inherited currency pair is unset, instead of throwing.
        CurrencyPair ccyPair = getCurrencyPair();

        if (ccyPair != null)
            return ccyPair.getName();

        return null;
    }

    public String getDealtCurrencyName()
    {
        // Uses the currency's short name, and null when no dealt currency is set.
        Currency ccy = getDealtCurrency();

        if (ccy != null)
            return ccy.getShortName();

        return null;
    }

    public double getDealtAmount()
    {
        // A null first leg yields 0, which cannot be told apart from a genuine zero dealt amount.
        TradeLeg leg = getTradeLeg();

        if (leg != null)
            return leg.getDealtAmount();

        return 0d;
    }

    public double getSettledAmount()
    {
        TradeLeg leg = getTradeLeg();

        if (leg != null)
            return leg.getSettledAmount();

        return 0d;
    }

    public double getSpotRate()
    {
        // Same fallback as the amount getters, so a result of 0 may mean there is no leg rather
        // than a zero rate.
        TradeLeg leg = getTradeLeg();

        if (leg != null)
            return leg.getSpotRate();

        return 0d;
    }

    //endregion

    @SuppressWarnings("UnusedDeclaration")
    public class SingleLegTradeAttributes
    {
        /**
         * All four figures start at 0.0 and change only through their setters. Nothing here
         * derives one from another or checks, for example, filled plus unfilled against a total.
         */
        private double orderUnfilledAmount;
        private double orderFilledAmount;
        private double orderAverageFillRate;
        private double orderNettedAmount;

        //region Constructor

        private SingleLegTradeAttributes()
        {
            super();
        }

        //endregion

        //region Getters & Setters

        public double getOrderUnfilledAmount()
        {
            return orderUnfilledAmount;
        }

        public void setOrderUnfilledAmount(double value)
        {
            this.orderUnfilledAmount = value;
        }

        public double getOrderFilledAmount()
        {
            return orderFilledAmount;
        }

        public void setOrderFilledAmount(double value)
        {
            this.orderFilledAmount = value;
        }

        public double getOrderAverageFillRate()
        {
            return orderAverageFillRate;
        }

        public void setOrderAverageFillRate(double orderAverageFillRate)
        {
            this.orderAverageFillRate = orderAverageFillRate;
        }

        public double getOrderNettedAmount()
        {
            return orderNettedAmount;
        }

        public void setOrderNettedAmount(double orderNettedAmount)
        {
            this.orderNettedAmount = orderNettedAmount;
        }

        //endregion

        //region toString

        @Override
        public String toString()
        {
            // The capacity of 100 is only a sizing hint; longer output just grows the builder.
            StringBuilder sb = new StringBuilder(100);
            sb.append("SingleLegTradeAttributes");
            sb.append("{orderUnfilledAmount=").append(orderUnfilledAmount);
            sb.append(", orderFilledAmount=").append(orderFilledAmount);
            sb.append(", orderAverageFillRate=").append(orderAverageFillRate);
            sb.append(", orderNettedAmount=").append(orderNettedAmount);
            sb.append('}');
            return sb.toString();
        }

        //endregion
    }
}
