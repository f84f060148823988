/*
 * Interest-rate view of an index position: the index lives in the inherited index holder and is
 * read and written here as an InterestRateIndex. Resetting transients also resets the fixed
 * interest rate whenever one is set.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;

/**
 * An interest rate index position.
 */
public class InterestRateIndexPositionC extends IndexPositionC implements InterestRateIndexPosition {
    /**
     * The interest rate.
     */
    protected FixedInterestRate interestRate;

    @Override
    public InterestRateIndex getInterestRateIndex() {
        return (InterestRateIndex)getIndex();
    }

    @Override
    public void setInterestRateIndex(InterestRateIndex index) {
        setIndex(index);
    }

	@Override
	public void resetTransients() {
		super.resetTransients();
		if (interestRate != null)
			interestRate.resetTransients();
	}

}
