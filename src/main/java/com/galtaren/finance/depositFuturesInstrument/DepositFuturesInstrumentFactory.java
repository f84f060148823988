package com.galtaren.finance.depositFuturesInstrument;

import com.galtaren.util.Factory;

/**
 * Use the Factory class to obtain new instances of instruments instead of
 * constructing the instruments directly. Each Factory manages the creation of
 * its domain instruments (and possibly definitions) such that the various
 * implementations and extensions of such instruments can be changed without
 * impacting the clients of this domain package.
 */
public class DepositFuturesInstrumentFactory extends Factory
{
	/**
	 * Single shared instance; all static methods delegate to it so a subclass can change what gets
	 * created.
	 */
	private static DepositFuturesInstrumentFactory current =  
		new DepositFuturesInstrumentFactory();

/**
 * Override this method to supply another instrument implementation.
 */
protected DepositFuturesInstrument _newDepositFuturesInstrument() {
	return new DepositFuturesInstrumentC();
}
/**
 * @return com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument
 * @param depositFuturesInstrumentDefinition com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition
 */
protected DepositFuturesInstrument _newDepositFuturesInstrument(DepositFuturesInstrumentDefinition depositFuturesInstrumentDefinition) {
	// Goes through the static method, so creation still passes through current and any overriding
	// factory.
	DepositFuturesInstrument depositFuturesInstrument = newDepositFuturesInstrument();
	// Copies the definition's deposit index onto the new instrument; the definition must be a
	// deposit futures definition.
	depositFuturesInstrument.setFuturesInstrumentDefinition(depositFuturesInstrumentDefinition);
	return depositFuturesInstrument;
}

protected DepositFuturesInstrumentDefinition _newDepositFuturesInstrumentDefinition() {
	return new DepositFuturesInstrumentDefinitionC();
}
/**
 * Factory method for creating unsaved domain objects.
 */
public static DepositFuturesInstrument newDepositFuturesInstrument() {
	return current._newDepositFuturesInstrument();
}
/**
 * @return com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument
 * @param depositFuturesInstrumentDefinition com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition
 */
public static DepositFuturesInstrument newDepositFuturesInstrument(DepositFuturesInstrumentDefinition depositFuturesInstrumentDefinition) {
	return current._newDepositFuturesInstrument(depositFuturesInstrumentDefinition);
}
/**
 * Factory method for creating unsaved domain objects.
 */
public static DepositFuturesInstrumentDefinition newDepositFuturesInstrumentDefinition() {
	return current._newDepositFuturesInstrumentDefinition();
}
}
