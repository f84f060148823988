package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;

/**
 * The Newton Raphson interface is to solve non linear equations using Newton Raphson method.
 * It has only one method:
 * <ul>
 * <li>
 * void computeSolution(NewtonRaphsonAdapter anAdapter) ;<br>
 * Solves for a non-linear equation represented by an adapter.
 * </li>
 * </ul>
 */ 
public 	interface 	 NewtonRaphson 
extends 		 Calculator
{
    /**
    * Solves for a non-linear equation represented by an adapter.
    * @param anAdapter 
    */ 
	void computeSolution(NewtonRaphsonAdapter anAdapter);
}
