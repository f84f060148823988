/*
 * Supplies the two-argument findMinimum by forwarding to the three-argument form with TOLERANCE,
 * leaving that form to subclasses.
 */
package com.galtaren.math;

import com.galtaren.finance.calculator.CalculatorC;

/** Return abscissa of minimum of function */
abstract class OneDMinimizerC 
		extends CalculatorC
		implements OneDMinimizer
{
	public OneDMinimizerC(){super();}

	public double findMinimum(
		Function function, Bracket bracket)
		throws MinimumNotFoundException
	{return findMinimum(function,bracket,TOLERANCE);}
}
