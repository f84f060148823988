package com.galtaren.rule;

/**
 * A Condition that compares a numeric property of the subject against
 * number1 and, optionally, number2.
 */

public interface NumberCondition extends MagnitudeCondition {

	/**
	 * Get the number1 number to compare.
	 * 
	 * @return the object (a Double).
	 */
	public Double getNumber1();
	/**
	 * Set the number to compare.
	 * 
	 * @param number1 The number.
	 */
	public void setNumber1(Double number1);
	
	/**
	 * Optional second bound; null when only number1 is compared.
	 */
	public Double getNumber2();
	public void setNumber2(Double number2);
}
