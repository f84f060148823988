/*
 * Implements the deposit futures definition, keeping both the deposit index and the classification
 * in value holders that start empty. The deposit index setter rejects null, while the
 * classification setter accepts any value. Only the deposit index holder can be read or replaced
 * from outside.
 */
package com.galtaren.finance.depositFuturesInstrument;

import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.futuresInstrument.FuturesInstrumentDefinitionC;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("serial")
public class DepositFuturesInstrumentDefinitionC
		extends FuturesInstrumentDefinitionC
		implements DepositFuturesInstrumentDefinition {
	/**
	 * Both holders are created at declaration, so each getter returns null until its setter stores
	 * a value.
	 */
	private ValueHolderInterface depositIndexHolder = new ValueHolder();
	private ValueHolderInterface interestRateIndexClassification = new ValueHolder();
/**
 * @return com.galtaren.finance.depositIndex.DepositIndex
 */
public DepositIndex getDepositIndex() {
	return (DepositIndex) getDepositIndexHolder().getValue();
}
/**
 * @return org.eclipse.persistence.indirection.ValueHolderInterface
 */
public ValueHolderInterface getDepositIndexHolder() {
	return depositIndexHolder;
}
/**
 * @return com.galtaren.finance.interestRateIndex.InterestRateIndexClassification
 */
public InterestRateIndexClassification getInterestRateIndexClassification() {
	// Reads the field directly rather than through a holder accessor, unlike getDepositIndex.
	return (InterestRateIndexClassification)interestRateIndexClassification.getValue();
}
/**
 * @param newDepositIndex com.galtaren.finance.depositIndex.DepositIndex
 */
public void setDepositIndex(DepositIndex newDepositIndex)
{
	// Refuses null with IdcNullArgumentException, so once set the index stays non-null unless the
	// holder itself is replaced.
	if (newDepositIndex == null)
		throw new IdcNullArgumentException(DepositIndex.class);
	getDepositIndexHolder().setValue(newDepositIndex);
}
/**
 * @param aValueHolder org.eclipse.persistence.indirection.ValueHolderInterface
 */
public void setDepositIndexHolder(ValueHolderInterface aValueHolder) {
	// Replacing the holder discards the current index, and a null holder makes later index reads
	// and writes throw NullPointerException.
	depositIndexHolder = aValueHolder;
}
/**
 * @param aClassification com.galtaren.finance.interestRateIndex.InterestRateIndexClassification
 */
public void setInterestRateIndexClassification(InterestRateIndexClassification aClassification) {
    interestRateIndexClassification.setValue(aClassification);
}
}
