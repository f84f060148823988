/*
 * Finds a root of f in [a,b] by halving the interval and keeping the half whose end values differ
 * in sign.
 */
package com.galtaren.math;

import com.galtaren.finance.calculator.CalculatorC;

public class BisectionC extends CalculatorC implements OneDRootFinder
{
    public double findRoot(Function f, double a, double b, double tol) throws RootNotFoundException
    {
		double fa = f.value(a);
		double fb = f.value(b);
		
		// A product of zero, meaning a root at an end, still proceeds.
		if (fa*fb > 0)
			throw new RootNotFoundException();
		
		double m;
		do
		{
			m = (a+b)/2;
			double fm = f.value(m);
			if (fb*fm<0)
			{
				a = m;
				fa = fm;
			}
			else
			{
				b = m;
				fb = fm;
			}
		}
		while (b-a > tol*Math.abs(m) && (a+b)/2 != a && (a+b)/2 != b);
		
		return m;
    }
}
