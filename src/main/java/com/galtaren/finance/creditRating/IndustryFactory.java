/*
 * Creates industries and industry groups through static methods that forward to protected hooks on
 * one shared instance held in a protected static field.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.util.Factory;

public class IndustryFactory extends Factory {

	protected static IndustryFactory current = new IndustryFactory();

	protected Industry _newIndustry() {
		return new IndustryC();
	}

	protected IndustryGroup _newIndustryGroup() {
		return new IndustryGroupC();
	}

	public static Industry newIndustry() {
		return current._newIndustry();
	}

	public static IndustryGroup newIndustryGroup() {
		return current._newIndustryGroup();
	}

}
