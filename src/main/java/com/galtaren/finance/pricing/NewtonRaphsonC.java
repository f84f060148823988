package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * The Newton Raphson class is a concrete implementation of the interface Newton Raphson.
 * It has only one method:<br>
 * <ul>
 * <li>
 * void computeSolution(NewtonRaphsonAdapter anAdapter):<br>
 * Solves for a non-linear equation represented by an adapter.
 * </li>
 * </ul>
 */ 

public 	class 	 NewtonRaphsonC 
extends 		 CalculatorC
implements 	 NewtonRaphson
{	
    /**
    * Solves for a non-linear equation represented by an adapter.
    * @param anAdapter 
    */ 
	public void computeSolution(NewtonRaphsonAdapter anAdapter)
	{	
		int maxIteration = anAdapter.getMaxAllowedIteration() ;
		double xInit = anAdapter.getInitX();
		double x = xInit ;
		double xDelta = 0 ;

		// A maxIteration of zero or less skips the loop, so setSolution is never called and the
		// adapter keeps whatever solution it already had.
		for(int i = 0;  i < maxIteration; i++)
		{
			double error = anAdapter.getFOfX(x + xDelta);

			// The last iteration always records x + xDelta, even when the error is out of range,
			// so a non-converged run still leaves its latest guess as the solution.
			if(anAdapter.isErrorInRange(error) || i == (maxIteration - 1))
			{
				anAdapter.setSolution(x + xDelta) ;
				return ;  // current solution is accurate within the precision .
			}

			double df = anAdapter.getDFOfX(x + xDelta) ;

			// A NaN derivative cannot give a Newton step, so the adapter supplies a fresh starting
			// point instead.
			if(!Double.isNaN(df))
			{
				// The pending step is applied only now, once the new point has failed the error
				// check.
				x += xDelta ;
				xDelta = -error / df ; // Newton step: -f(x) / f'(x)
			}
			else
			{
				x = anAdapter.getRestartValue(x) ;
				xDelta = 0 ;
			}
		}
	}
}
