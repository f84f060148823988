/*
 * Implements the deposit futures instrument, keeping its deposit index in an EclipseLink value
 * holder so every read and write goes through the holder rather than a plain field. Assigning a
 * futures instrument definition runs the superclass setter first and then copies the definition's
 * deposit index, so the index follows whatever definition was last assigned.
 */
package com.galtaren.finance.depositFuturesInstrument;

import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.futuresInstrument.FuturesInstrumentC;
import com.galtaren.finance.futuresInstrument.FuturesInstrumentDefinition;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("serial")
public class DepositFuturesInstrumentC
		extends FuturesInstrumentC
		implements DepositFuturesInstrument
{
	/**
	 * Both getDepositIndex and setDepositIndex go through the holder installed here, so swapping
	 * it with setDepositIndexHolder also swaps the stored index.
	 */
	private ValueHolderInterface depositIndexHolder;

public DepositFuturesInstrumentC() {
	super();
	// Starts with an empty holder so getDepositIndex returns null instead of failing before any
	// definition is assigned.
	setDepositIndexHolder(new ValueHolder());
}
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
 * @param anDepositIndex com.galtaren.finance.depositIndex.DepositIndex
 */
protected void setDepositIndex(DepositIndex anDepositIndex) {
	// Unlike the definition's setter, this one has no null check, so a null index is stored as
	// given.
	getDepositIndexHolder().setValue(anDepositIndex);
}
/**
 * @param aValueHolder org.eclipse.persistence.indirection.ValueHolderInterface
 */
public void setDepositIndexHolder(ValueHolderInterface aValueHolder) {
	depositIndexHolder = aValueHolder;
}
/**
 * Sets the definition and copies its deposit index onto this instrument.
 * @param aFuturesInstrumentDefinition com.galtaren.finance.futuresInstrument.FuturesInstrumentDefinition
 */
public void setFuturesInstrumentDefinition(FuturesInstrumentDefinition aFuturesInstrumentDefinition) {
	super.setFuturesInstrumentDefinition(aFuturesInstrumentDefinition);
	// The cast throws ClassCastException for a definition that is not a
	// DepositFuturesInstrumentDefinition, and by then the superclass has already stored it.
	setDepositIndex(((DepositFuturesInstrumentDefinition) aFuturesInstrumentDefinition).getDepositIndex());
}
}
