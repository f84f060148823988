/*
 * Holds a target class name and creates the target by reflection on the first getTarget() call,
 * then reuses it. The instance is transient, and resetTransients() clears it so the next call
 * builds a fresh one.
 */
package com.galtaren.broker.util;

import com.galtaren.finance.calculator.CalculatorC;

public abstract class ProxyCalculatorC<T> extends CalculatorC implements ProxyCalculator<T> {

	private String targetClass = null;
	private transient T target;
	
	public void resetTransients() {
		target = null;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	@SuppressWarnings("unchecked")
	public T getTarget() {
		try {
			if (target ==null) {
				// lazily instantiate the target from its class name
				Class infothemeTarget = Class.forName(targetClass);
				target = (T)infothemeTarget.newInstance();
			}
		} catch(Exception e) {
			log.error(this + " unable to instantiate target " + targetClass, e);
		}
		return target;
	}
}
