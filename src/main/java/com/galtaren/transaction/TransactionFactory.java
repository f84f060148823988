/*
 * Creates transaction calculators through static methods that forward to the protected instance
 * methods of the shared current factory. A subclass placed in current can therefore change which
 * class each method returns. Mandatory, required, requires-new and never calculators are offered.
 */
package com.galtaren.transaction;

import com.galtaren.util.Factory;

/**
 * Factory for transaction calculators.  The static methods delegate to
 * the current factory instance.
 */
public class TransactionFactory extends Factory {

/**
 * Package-visible and not final, so replacing it changes every static method below.
 */
static TransactionFactory current = new TransactionFactory();

public static TransactionCalculator newMandatoryTransactionCalculator() {
	return current._newMandatoryTransactionCalculator();
}
protected TransactionCalculator _newMandatoryTransactionCalculator() {
	return new MandatoryTransactionCalculatorC();
}

public static TransactionCalculator newRequiredTransactionCalculator() {
	return current._newRequiredTransactionCalculator();
}
protected TransactionCalculator _newRequiredTransactionCalculator() {
	return new RequiredTransactionCalculatorC();
}

public static TransactionCalculator newRequiresNewTransactionCalculator() {
	return current._newRequiresNewTransactionCalculator();
}
protected TransactionCalculator _newRequiresNewTransactionCalculator() {
	return new RequiresNewTransactionCalculatorC();
}

public static TransactionCalculator newNeverTransactionCalculator() {
	return current._newNeverTransactionCalculator();
}
protected TransactionCalculator _newNeverTransactionCalculator() {
	return new NeverTransactionCalculatorC();
}



}
