package com.galtaren.finance.dayCount;

/**
 * Act/Act Day Count Implementation
 * <p>
 * The days in each calendar year are divided by the actual length of that year.
 */
public class ActualActualDayCountC extends ActualBasisDayCountC {

	/**
	 * Constructs the instance of ActualActualDayCount.
	 */
	public ActualActualDayCountC() {
		// Label for this convention; all of the counting comes from ActualBasisDayCountC.
		setName("Act/Act");
	}
}
