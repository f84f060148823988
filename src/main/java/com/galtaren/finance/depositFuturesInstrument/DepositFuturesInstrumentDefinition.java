/*
 * Declares the definition that deposit futures instruments share, carrying the deposit index each
 * instrument copies when the definition is assigned, plus an interest rate index classification.
 */
package com.galtaren.finance.depositFuturesInstrument;

import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.futuresInstrument.FuturesInstrumentDefinition;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;

public interface DepositFuturesInstrumentDefinition extends FuturesInstrumentDefinition {
	/**
	 * These constants name the attributes holding the index and the classification, matching the
	 * field names in DepositFuturesInstrumentDefinitionC.
	 */
	static final String DepositIndexHolder = "depositIndexHolder";
	static final String InterestRateIndexClassification = "interestRateIndexClassification";
/**
 * @return com.galtaren.finance.depositIndex.DepositIndex
 */
DepositIndex getDepositIndex();
/**
 * @return com.galtaren.finance.interestRateIndex.InterestRateIndexClassification
 */
InterestRateIndexClassification getInterestRateIndexClassification();
/**
 * @param newDepositIndex com.galtaren.finance.depositIndex.DepositIndex
 */
void setDepositIndex(DepositIndex newDepositIndex);
/**
 * @param newInterestRateIndexClassification InterestRateIndexClassification
 */
void setInterestRateIndexClassification(InterestRateIndexClassification newInterestRateIndexClassification);
}
