/*
 * Calculator that names a target class and gives out its instance.
 */
package com.galtaren.broker.util;

import com.galtaren.finance.calculator.Calculator;

public interface ProxyCalculator<T> extends Calculator {	
	String getTargetClass();
	void setTargetClass(String targetClass);
	T getTarget();
}
