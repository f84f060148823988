package com.galtaren.finance.depositIndex;

import com.galtaren.util.Factory;

public class DepositIndexFactory extends Factory
{
	/**
	 * Protected so a subclass may replace the shared instance.
	 */
	protected static DepositIndexFactory current = new DepositIndexFactory();

protected DepositIndex _newDepositIndex() {
	return new DepositIndexC();
}

/**
 * Factory method for creating unsaved domain objects.
 */
public static DepositIndex newDepositIndex() {
	return current._newDepositIndex();
}
/**
 * Factory method for creating unsaved domain objects.
 */
public static DepositIndexReference newDepositIndexReference() {
	return current._newDepositIndexReference();
}

protected DepositIndexReference _newDepositIndexReference() {
	return new DepositIndexReferenceC();
}
}
