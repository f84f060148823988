package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.marketData.MarketDataElementC;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.price.interestRate.InterestRatePrice;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Element that pairs an interest rate index with an interest rate price. The index is kept in a
 * value holder, while the price is held in a plain field.
 */
public class InterestRateMarketDataElementC  extends MarketDataElementC implements InterestRateMarketDataElement
{

    protected ValueHolderInterface interestRateIndex = new ValueHolder();
    protected InterestRatePrice interestRatePrice;

    /**
     * Returns the InterestRatePrice associated with this object
     */
    public InterestRatePrice getInterestRatePrice()
    {
        return interestRatePrice;
    }

    /**
     * Associates an InterestRatePrice with this element
     *
     * @param irPrice the interest rate price
     */
    public void setInterestRatePrice(InterestRatePrice irPrice)
    {
        interestRatePrice = irPrice;
    }

    /**
     * Returns the interest rate index associated with the element
     */
    public InterestRateIndex getInterestRateIndex()
    {
        return (InterestRateIndex) interestRateIndex.getValue();
    }

    /**
     * Sets the interestRateindex with this element
     *
     * @param index the interest rate index
     */
    public void setInterestRateIndex(InterestRateIndex index)
    {
        this.interestRateIndex.setValue(index);
    }

    /**
     * This element type supplies no mask, so callers must handle a null result.
     */
    public MarketDataElementMask getMarketDataElementMask(){
        return null;
    }
}
