/*
 * Static entry points that call protected instance methods on the current factory, so assigning a
 * subclass instance to current changes which implementations every static call creates.
 */
package com.galtaren.finance.interestRateIndex;

import com.galtaren.util.Factory;

public class InterestRateIndexFactory extends Factory {
	/**
	 * The single instance behind every static method; being protected, it can be replaced by
	 * subclasses and by classes in the same package.
	 */
	protected static InterestRateIndexFactory current = new InterestRateIndexFactory ();

	protected InterestRateIndexClassification _newInterestRateIndexClassification () {
		return new InterestRateIndexClassificationC ();
	}
	
	/**
	 * Returns a new InterestRateIndexClassification.
	 * 
	 * @return a new InterestRateIndexClassification.
	 */
	public static InterestRateIndexClassification newInterestRateIndexClassification () {
		return current._newInterestRateIndexClassification ();
	}

	public static InterestRateIndexReference newInterestRateIndexReference () {
		return current._newInterestRateIndexReference ();
	}

	protected InterestRateIndexReference _newInterestRateIndexReference () {
		return new InterestRateIndexReferenceC ();
	}
}
