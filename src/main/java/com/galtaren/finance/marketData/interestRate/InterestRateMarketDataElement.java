package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.price.interestRate.InterestRatePrice;

/* 
interface representing an interest market data element.
*/
public interface InterestRateMarketDataElement extends MarketDataElement
{
    /**
     * Returns the InterestRatePrice associated with this object
     */
    InterestRatePrice getInterestRatePrice();

    /**
     * Associates an InterestRatePrice with this element
     * @param irPrice the interest rate price
     */
    void setInterestRatePrice(InterestRatePrice irPrice);

    /**
     * Returns the interest rate index associated with the element
     */
    InterestRateIndex getInterestRateIndex();

    /**
     * Sets the interestRateindex with this element
     * @param index the interest rate index
     */
    void setInterestRateIndex(InterestRateIndex index);
}
