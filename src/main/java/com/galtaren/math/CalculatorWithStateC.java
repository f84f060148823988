package com.galtaren.math;

import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;

/**
 * Makes a Calculator cloneable. Different cloned instances can have different internal states.
 * A clone is used by a particular session
 *
 */
abstract class CalculatorWithStateC extends CalculatorC
{
	
	/**
	 * returns a clone of this pricer (To be used by a single session)
	 * 
	 * @see Calculator#getSessionInstance()
	 */
	public Calculator getSessionInstance()
	{
		Calculator theClone = null;
		try{
			// A shallow copy, so subclasses that hold arrays share them unless they override
			// clone. If the class does not support cloning, the checked exception is rethrown
			// unchecked.
			theClone = (Calculator)this.clone();
		}catch(CloneNotSupportedException e){
			throw new IdcIllegalResultException(e);
		}
		
		return theClone;
	}
}
