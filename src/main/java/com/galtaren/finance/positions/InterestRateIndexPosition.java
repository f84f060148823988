package com.galtaren.finance.positions;

import com.galtaren.finance.interestRateIndex.InterestRateIndex;

/**
 * A simple interst rate index position.
 */
public interface InterestRateIndexPosition extends IndexPosition {
    /**
     * Return the index used by this interest rate index position.
     * 
     * @return the interestRateIndex
     */
    InterestRateIndex getInterestRateIndex();

    /**
     * Set the interest rate index for this position.
     * 
     * @param index the index.
     */
    void setInterestRateIndex(InterestRateIndex index);

}
