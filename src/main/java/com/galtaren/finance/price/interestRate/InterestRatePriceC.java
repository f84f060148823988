/*
 * Extends a double price so bid, mid and offer can also be handled as fixed interest rate objects.
 * Each typed getter lazily builds a cached inner wrapper from the matching double, and setting a
 * wrapper's amount writes the value back into that double. The computed mid is a single plain rate
 * object, refreshed from the computed double on each read.
 */
package com.galtaren.finance.price.interestRate;

import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FixedInterestRateC;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.price.DoublePriceC;
import com.galtaren.time.IdcDate;

public class InterestRatePriceC extends DoublePriceC implements InterestRatePrice {

    protected InterestRateUnits interestRateUnits;
    protected IdcDate beginDate;
    protected IdcDate endDate;
    
    /**
     * Cached wrappers, transient so they are not serialized; null means not built yet or
     * discarded, and the getters rebuild them on demand.
     */
    private transient FixedInterestRatePriceC bidRate;
    private transient FixedInterestRatePriceC midRate;
    private transient FixedInterestRatePriceC offerRate;
    private transient FixedInterestRate computedMidRate;
    
    /**
     * Mode codes that tell a wrapper which of the price's doubles to update when its amount
     * changes.
     */
    private static final int BID = 0;
    private static final int MID = 1;
    private static final int OFFER = 2;

    public void clear() {
        super.clear();
        
        // Dropping the cached objects here makes later getters rebuild them from the cleared
        // doubles.
        bidRate = null;
        offerRate = null;
        midRate = null;
        computedMidRate = null;        
    }
    
    public void resetTransients () {
        super.resetTransients();
        midRate = null;
        offerRate = null;
        bidRate = null;
        computedMidRate = null;
    }

    public InterestRatePriceC() {
    }
    
    public InterestRateUnits getInterestRateUnits() {
        return this.interestRateUnits;
    }

    public void setInterestRateUnits(InterestRateUnits irUnits) {
        this.interestRateUnits = irUnits;
        // Pushes the new units into wrappers already cached, since they took the old units when
        // built; wrappers built later read this field.
        if (bidRate != null) {
            bidRate.setInterestRateUnits(irUnits);        
        }
        if (offerRate != null) {
            offerRate.setInterestRateUnits(irUnits);
        }
        if (midRate != null) {
            midRate.setInterestRateUnits(irUnits);
        }
    }

    public IdcDate getBeginDate() {
        return this.beginDate;
    }

    public void setBeginDate(IdcDate date) {
        this.beginDate = date;
    }

    public IdcDate getEndDate() {
        return this.endDate;
    }

    public void setEndDate(IdcDate date) {
        this.endDate = date;
    }

    public Object getBid() {
        return getBidRate();
    }
    
    public FixedInterestRate getBidRate() {
        // Returns null while no bid double exists; otherwise the wrapper is built once and reused.
        if (bidRate == null && getBidDouble() != null) {
            bidRate = new FixedInterestRatePriceC(this, BID, getBidDouble());
            bidRate.setInterestRateUnits(getInterestRateUnits());
        }
        return bidRate;        
    }

    public void setBid(Object rate) {
        // Needs a bid double already present, since getBidRate yields null otherwise; the
        // wrapper's setter then writes the amount back through setBidDouble.
        getBidRate().setInterestRateAmount( ((FixedInterestRate)rate).getInterestRateAmount() );
    }

    public Object getOffer() {
        return getOfferRate();
    }
    
    public FixedInterestRate getOfferRate() {
        if (offerRate == null && getOfferDouble() != null) {
            offerRate = new FixedInterestRatePriceC(this, OFFER, getOfferDouble());
            offerRate.setInterestRateUnits(getInterestRateUnits());
        }
        return offerRate;        
    }

    public void setOffer(Object rate) {
        getOfferRate().setInterestRateAmount( ((FixedInterestRate)rate).getInterestRateAmount() );
    }

    public Object getMid() {
        return getMidRate();
    }

    public FixedInterestRate getMidRate() {
        if (midRate == null && getMidDouble() != null) {
            midRate = new FixedInterestRatePriceC(this, MID, getMidDouble());
            midRate.setInterestRateUnits(getInterestRateUnits());
        }
        return midRate;        
    }

    public void setMid(Object rate) {
        getMidRate().setInterestRateAmount( ((FixedInterestRate)rate).getInterestRateAmount() );
    }

    public Object getComputedMid() {
        return getComputedMidRate();
    }
    
    public FixedInterestRate getComputedMidRate() {
        // Returns null without a computed mid double; otherwise one rate object, built with the
        // units current at first use, is reused and its amount is overwritten on every call.
        Double dbl = getComputedMidDouble();
        if (dbl == null) {
            return null;
        }
        if (this.computedMidRate == null) {
            this.computedMidRate = InterestRateFactory.newFixedInterestRate();
            this.computedMidRate.setInterestRateUnits(getInterestRateUnits());
        }
        this.computedMidRate.setInterestRateAmount(dbl.doubleValue());
        return this.computedMidRate;
    }
    
    public class FixedInterestRatePriceC extends FixedInterestRateC {
        
        InterestRatePrice price;
        int mode = BID;
        
        public FixedInterestRatePriceC(InterestRatePrice price, int mode, double rate) {
            this.mode = mode;
            this.price = price;
            // Calls the superclass setter so construction stores the amount without writing back
            // to the price.
            super.setInterestRateAmount(rate);
            super.setInterestRateUnits(price.getInterestRateUnits());
        }
        
        public void setInterestRateAmount(double rate) {
            super.setInterestRateAmount(rate);
            // For example, an OFFER wrapper set to 4.25 stores 4.25 and then calls
            // setOfferDouble(4.25); a mode outside the three codes updates only the wrapper.
            switch (mode) {
            case BID :
                price.setBidDouble(new Double(rate));
                break;
            case MID :
                price.setMidDouble(new Double(rate));
                break;
            case OFFER :
                price.setOfferDouble(new Double(rate));
                break;
            }
        }
        
        /**
         * This Double overload skips the write-back and updates only the wrapper.
         */
        protected void setInterestRateAmount(Double d) {
            super.setInterestRateAmount(d);
        }
    }
}
